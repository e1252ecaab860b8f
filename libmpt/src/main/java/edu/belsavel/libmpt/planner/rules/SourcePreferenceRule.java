/*
 * Holds one source preference: how much of a candidate catalog must be completed, as every
 * candidate, a fixed number or a percentage, optionally limited to sources in another target set
 * rule's target set.
 */
package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.planner.NamedMsaObject;

import java.util.Collection;
import java.util.Set;

public class SourcePreferenceRule extends NamedMsaObject {

	public enum AmountType {
		EVERY, NUMBER, PERCENTAGE
	}

	private AmountType type;
	private Double count;
	private Boolean observed;
	private TargetSetRule targetSet;
	private SourceCatalog candidateSet;

	public AmountType getType() {
		return type;
	}
	public void setType(AmountType type) {
		this.type = type;
	}
	public Double getCount() {
		return count;
	}
	public void setCount(Double count) {
		this.count = count;
	}


	public Boolean getObserved() {
		return observed;
	}
	public void setObserved(Boolean observed) {
		this.observed = observed;
	}

	public TargetSetRule getTargetSet() {
		return targetSet;
	}

	public void setTargetSet(TargetSetRule targetSet) {
		this.targetSet = targetSet;
	}

	public SourceCatalog getCandidateSet() {
		return candidateSet;
	}

	public void setCandidateSet(SourceCatalog candidateSet) {
		this.candidateSet = candidateSet;
	}

	/**
	 * Count holds the threshold for NUMBER and PERCENTAGE; with 3 of 4 candidates completed,
	 * PERCENTAGE gives 75, so a count of 60 is met. EVERY compares sizes only, not membership.
	 */
	public boolean isSatisfied(Set<Source> completed)
	{
		Collection<? extends Source> candidateSources = this.getCandidateSet().getCandidates();
		switch (this.getType()) {
		case EVERY:
			return (completed.size()==candidateSources.size());
		case NUMBER:
			return (completed.size()>=this.getCount());
		case PERCENTAGE:
			return ((completed.size()*1.0 / candidateSources.size() * 100) >= this.getCount());
		default: 
			assert(false);
			return false;
		}

	}

}
