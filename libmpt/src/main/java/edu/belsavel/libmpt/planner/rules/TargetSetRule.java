/*
 * Describes a set of requests and the rules they must meet, and tracks planning progress for them.
 * Completed sources are recorded per candidate catalog through addCompleted, and updateTargetSet
 * rebuilds the target set from the requests that have observed locations. isSatisfied checks each
 * source preference against the completed sources, narrowed to the target set of the preference's
 * target set rule when it has one. The target set changes only in updateTargetSet, so it has to be
 * called after observations change for these checks to see them.
 */
package edu.belsavel.libmpt.planner.rules;

import com.google.common.collect.ImmutableSet;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.planner.NamedMsaObject;
import edu.belsavel.libmpt.planner.Request;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TargetSetRule extends NamedMsaObject {
	private Boolean background;
	private Set<TargetSetRule> targetSetRules;
	private Set<SourceCatalog> candidateSets;
	private Set<Setup> setups;
	private ObservationRule observationRule;
	private Set<SpatialPreferenceRule> spatialPreferences = ImmutableSet.of();
	private Set<SourcePreferenceRule> sourcePreferences = ImmutableSet.of();
	private List<Request> fRequests;
	/**
	 * Completed sources per catalog; each set keeps insertion order.
	 */
	private Map<SourceCatalog, Set<Source>> fCompleted = new HashMap<SourceCatalog, Set<Source>>();
	/**
	 * Sources of requests that had at least one observed location at the last updateTargetSet
	 * call.
	 */
	private Set<Source> fTargetSet = new LinkedHashSet<Source>();


	public Boolean getBackground() {
		return background;
	}
	public void setBackground(Boolean background) {
		this.background = background;
	}
	public Set<TargetSetRule> getTargetSetRules() {
		return targetSetRules;
	}
	public void setTargetSetRules(Set<TargetSetRule> targetSetRules) {
		this.targetSetRules = targetSetRules;
	}
	public Set<SourceCatalog> getCandidateSets() {
		return candidateSets;
	}
	public void setCandidateSets(Set<? extends SourceCatalog> candidateSets) {
		// The argument is copied into a new set, so later changes to it are not seen here.
		this.candidateSets = new HashSet<>(candidateSets);
	}
	public Set<Setup> getSetups() {
		return setups;
	}
	public void setSetups(Set<Setup> setups) {
		this.setups = setups;
	}
	public ObservationRule getObservationRule() {
		return observationRule;
	}
	public void setObservationRule(ObservationRule observationRule) {
		this.observationRule = observationRule;
	}

	public Set<SpatialPreferenceRule> getSpatialPreferences() {
		return spatialPreferences;
	}

	public void setSpatialPreferences(Set<SpatialPreferenceRule> spatialPreferences) {
		this.spatialPreferences = spatialPreferences;
	}

	public Set<SourcePreferenceRule> getSourcePreferences() {
		return sourcePreferences;
	}

	public void setSourcePreferences(Set<SourcePreferenceRule> sourcePreferences) {
		this.sourcePreferences = sourcePreferences;
	}

	public List<Request> getRequests() {
		return fRequests;
	}

	public void setRequests(List<Request> requests) {
		fRequests = requests;
	}

	/**
	 * The first source for a catalog creates its set and later ones join it; adding a duplicate
	 * source leaves the set unchanged.
	 */
	public void addCompleted(SourceCatalog catalog, Source source)
	{
		if (fCompleted.containsKey(catalog))
		{
			Set<Source> s = fCompleted.get(catalog);
			s.add(source);
		}
		else
		{
			Set<Source> s = new LinkedHashSet<Source>();
			s.add(source);
			fCompleted.put(catalog, s);
		}
	}

	/**
	 * This returns the stored set itself, not a copy. It is empty for a catalog with nothing
	 * completed yet.
	 */
	public Set<Source> getCompleted(SourceCatalog catalog)
	{
		return fCompleted.getOrDefault(catalog, Set.of());
	}

	public void updateTargetSet()
	{
		// Clearing first drops sources whose requests no longer have observed locations; with no
		// request list the target set stays empty.
		fTargetSet.clear();
		if (fRequests==null) return;
		for(Request r : fRequests)
		{
			if (!r.getObservedLocations().isEmpty())
			{
				fTargetSet.add(r.getSource());
			}
		}
	}

	public Set<Source> getTargetSet()
	{
		return fTargetSet;
	}

	public boolean isSatisfied()
	{
		// With no request list the rule is never satisfied; with no source preferences it is
		// satisfied only once no requests remain.
		if (this.getRequests()==null) return false;
		if (this.getSourcePreferences().isEmpty())
		{
			return this.getRequests().isEmpty();
		}
		else
		{
			for(SourcePreferenceRule sp : this.getSourcePreferences())
			{
				if (!sp.isSatisfied(this.getCompletedRequestsForSources(this.getCompleted(sp.getCandidateSet()), sp.getTargetSet())))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Copies before retainAll so the stored completed set is not narrowed; with a null target set
	 * rule the stored set itself is returned.
	 */
	private Set<Source> getCompletedRequestsForSources(Set<Source> completed, TargetSetRule targetSet)
	{
		if (targetSet!=null)
		{
			Set<Source> ss = new LinkedHashSet<Source>(completed);
			ss.retainAll(targetSet.getTargetSet());
			return ss;
		}
		else
		{
			return completed;
		}
	}

	/**
	 * Builds text such as "CandidateSet: A(12); B(3); " followed by the observation rule's
	 * description; catalogs with no candidate collection are left out.
	 */
	public String getDescription()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CandidateSet: ");
		if (this.getCandidateSets()==null || this.getCandidateSets().isEmpty())
		{
			sb.append("not available; ");
		}
		else
		{
			for (SourceCatalog cs : this.getCandidateSets())
			{
				if (cs.getCandidates()==null) continue;

				sb.append(cs.getName());
				sb.append("(");
				sb.append(cs.getCandidates().size());
				sb.append("); ");
			}
		}
		if (this.getObservationRule()!=null)
		{
			sb.append(this.getObservationRule().getDescription());
		}
		return sb.toString();
	}



}
