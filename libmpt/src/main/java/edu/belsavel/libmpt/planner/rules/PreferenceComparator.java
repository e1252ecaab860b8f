/*
 * Orders two requests by their number of observed locations, then by rule order, then by the
 * source preference rules of the target set rule they share, stopping at the first criterion that
 * tells them apart. A source preference favours a request whose source is in the rule's candidate
 * catalog while that rule is still unfulfilled. After that it favours one whose source is in the
 * rule's target set.
 */
package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.libmpt.planner.Request;

import java.util.Comparator;

public class PreferenceComparator implements Comparator<Request> {

	/**
	 * Returns a ratio where 1.0 or more means fulfilled; for PERCENTAGE with count 50, 2 of 8
	 * completed gives 0.25 / 0.5 = 0.5, so the rule is still unfulfilled.
	 */
	private Double getRuleFullfilment(SourcePreferenceRule rule, int countCompleted, int candidateToBeCompleted)
	{
		switch(rule.getType()) {
			case EVERY : return countCompleted * 1.0 / candidateToBeCompleted;
			case NUMBER : return countCompleted * 1.0 / rule.getCount();
			case PERCENTAGE : return (countCompleted * 1.0 / candidateToBeCompleted) / (rule.getCount() / 100.0);
			default: {assert false;} return 0.0d;
		}
		
	}
	
	/**
	 * Returns 1 when a ranks higher, -1 when b does, and 0 when the rule cannot separate them,
	 * including when neither source is a candidate.
	 */
	private int compareUsingRule(SourcePreferenceRule rule, Request a, Request b)
	{
		boolean r1 = rule.getCandidateSet().getCandidates().contains(a.getSource());
		boolean r2 = rule.getCandidateSet().getCandidates().contains(b.getSource());

		if (r1 && !r2)
		{
			TargetSetRule rp = a.getRule().get();
			// an unfulfilled rule prefers the candidate; a fulfilled one falls through to the target set check
			if (!(getRuleFullfilment(rule, rp.getCompleted(rule.getCandidateSet()).size(), rule.getCandidateSet().getCandidates().size()) >= 1.0)) return 1;
		}
		if (!r1 && r2)
		{
			TargetSetRule rp = b.getRule().get();
			if (!(getRuleFullfilment(rule, rp.getCompleted(rule.getCandidateSet()).size(), rule.getCandidateSet().getCandidates().size()) >= 1.0)) return -1;
		}
		if (!r1 && !r2)
		{
			return 0;
		}

		// Reached when both sources are candidates, or when the only candidate's rule is already
		// fulfilled.
		if (rule.getTargetSet()!=null)
		{
			r1 = rule.getTargetSet().getTargetSet().contains(a.getSource());
			r2 = rule.getTargetSet().getTargetSet().contains(b.getSource());

			if (r1 && !r2) return 1;
			if (!r1 && r2) return -1;
		}
		return 0;
		
	}
	private int compareUsingRule(SpatialPreferenceRule rule, Request a, Request b)
	{
		return 0;
	}

	private int compareBySourcePrefernceRules(Request a,Request b)
	{
		assert (a.getRule()==b.getRule());
		TargetSetRule r = a.getRule().get();

		for(SourcePreferenceRule pr : r.getSourcePreferences())
		{
			int result = compareUsingRule(pr,a,b);
			if (result != 0) return result;
		}
		return 0;

	}

	private int compareBySpatialPrefernceRules(Request a,Request b)
	{
		assert (a.getRule()==b.getRule());
		TargetSetRule r = a.getRule().get();

		for(SpatialPreferenceRule pr : r.getSpatialPreferences())
		{
			int result = compareUsingRule(pr,a,b);
			if (result != 0) return result;
		}
		return 0;

	}

	@Override
	public int compare(Request a, Request b) {

		if (a.getObservedLocations().size() > b.getObservedLocations().size()) return 1;
		if (a.getObservedLocations().size() < b.getObservedLocations().size()) return -1;

		if (a.getRuleOrder()>b.getRuleOrder()) return 1;
		if (a.getRuleOrder()<b.getRuleOrder()) return -1;

		assert (a.getRule()==b.getRule());

		int result = compareBySourcePrefernceRules(a, b);
		if (result != 0) return result;
		return compareBySpatialPrefernceRules(a, b);
	}

	
}
