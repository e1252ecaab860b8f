package edu.belsavel.libmpt.planner.strategy;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.planner.Request;

import java.util.Collection;
import java.util.Set;

public class Score {
	/** Average number (or weight) of observed sources over the entries of the candidate state. */
	static long score(AbstractStrategy.CandidateSecondarySources state, boolean useWeights) {
		Collection<Set<Source>> observedSourceSets = state.fObservedSources.values();
		return observedSourceSets.stream().
				mapToLong(sources -> sources.stream().mapToLong(source -> useWeights
						? source.getWeight()
						: 1L).sum()).sum()
				/ Math.max(1, observedSourceSets.size());
	}

	/** Count the number of requests that have been filled. */
	static long score(Collection<Request> requests, boolean useWeights) {
		// Gives the summed weight when weights are used; otherwise the plain count.
		return useWeights
				? requests.stream().mapToLong(Request::getWeight).sum()
				: requests.size();
	}
}
