/*
 * Decides whether planning should stop, checking optional limits on configurations, iterations and
 * elapsed time before a set of target set rules. Any limit that is set and reached stops planning
 * at once. Otherwise planning stops only when target set rules are given and all of them are
 * satisfied, and with none given it continues.
 */
package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.libmpt.planner.NamedMsaObject;
import edu.belsavel.libmpt.planner.TimingInfo;

import java.util.Set;

public class TerminationRule extends NamedMsaObject {
	private Integer maxNumberOfConfigurations;
	private Integer maxNumberOfIterations;
	private Double maxSecondsToFindSolution;
	private Double maxSecondsToFindOverallSolution;
	private Set<TargetSetRule> targetSetRules;

	public Integer getMaxNumberOfConfigurations() {
		return maxNumberOfConfigurations;
	}
	public void setMaxNumberOfConfigurations(Integer maxNumberOfConfigurations) {
		this.maxNumberOfConfigurations = maxNumberOfConfigurations;
	}
	public Integer getMaxNumberOfIterations() {
		return maxNumberOfIterations;
	}
	public void setMaxNumberOfIterations(Integer maxNumberOfIterations) {
		this.maxNumberOfIterations = maxNumberOfIterations;
	}
	public Double getMaxSecondsToFindSolution() {
		return maxSecondsToFindSolution;
	}
	public void setMaxSecondsToFindSolution(Double maxSecondsToFindSolution) {
		this.maxSecondsToFindSolution = maxSecondsToFindSolution;
	}
	public Double getMaxSecondsToFindOverallSolution() {
		return maxSecondsToFindOverallSolution;
	}
	public void setMaxSecondsToFindOverallSolution(Double maxSecondsToFindOverallSolution) {
		this.maxSecondsToFindOverallSolution = maxSecondsToFindOverallSolution;
	}
	public Set<TargetSetRule> getTargetSetRules() {
		return targetSetRules;
	}
	public void setTargetSetRules(Set<TargetSetRule> targetSetRules) {
		this.targetSetRules = targetSetRules;
	}

	/**
	 * Only the size of plans is read. The configuration limit triggers at equality, so a limit of
	 * 5 stops with 5 plans, while the iteration and time limits must be exceeded: with a limit of
	 * 100, iteration 100 continues and 101 stops.
	 */
	public boolean shouldTerminate(Set plans, TimingInfo timingInfo)
	{
		if (getMaxNumberOfConfigurations() != null)
		{
			if (plans.size()>=getMaxNumberOfConfigurations()) return true;
		}

		if (getMaxNumberOfIterations() != null)
		{
			if (timingInfo.getNumberOfIterations()>getMaxNumberOfIterations()) return true;
		}

		// The overall limit is compared with the seconds lapsed for this plan, and the solution
		// limit with the seconds lapsed for this solution.
		if (getMaxSecondsToFindOverallSolution() != null)
		{
			if (timingInfo.getSecondsLapsedForThisPlan()>getMaxSecondsToFindOverallSolution()) return true;
		}

		if (getMaxSecondsToFindSolution() != null)
		{
			if (timingInfo.getSecondsLapsedForThisSolution()>getMaxSecondsToFindSolution()) return true;
		}
		if (getTargetSetRules() != null && !getTargetSetRules().isEmpty())
		{
			for(TargetSetRule r : getTargetSetRules())
			{
				if (!r.isSatisfied()) return false;
			}
			return true;
		}

		return false;
	}
}
