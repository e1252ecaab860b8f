/*
 * Groups target set rules into primaries and fillers. The group counts as satisfied when every
 * primary rule is satisfied, and fillers play no part in that check.
 */
package edu.belsavel.libmpt.planner.rules;

import com.google.common.collect.ImmutableSet;

import edu.belsavel.libmpt.planner.NamedMsaObject;

import java.util.Set;

public class PlanGroup extends NamedMsaObject {

	private Set<TargetSetRule> primaries = ImmutableSet.of();
	private Set<TargetSetRule> fillers = ImmutableSet.of();

	public Set<TargetSetRule> getPrimaries() {
		return primaries;
	}
	public void setPrimaries(Set<TargetSetRule> primaries) {
		this.primaries = primaries;
	}
	public Set<TargetSetRule> getFillers() {
		return fillers;
	}
	public void setFillers(Set<TargetSetRule> fillers) {
		this.fillers = fillers;
	}

	/**
	 * The default empty primaries set makes the group satisfied at once.
	 */
	public boolean isSatisfied()
	{
		for(TargetSetRule tsr : getPrimaries())
		{
			if (!tsr.isSatisfied()) return false;
		}

		return true;
	}


}
