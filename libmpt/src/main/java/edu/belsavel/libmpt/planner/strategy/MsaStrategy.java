/*
 * Declares the contract for an MSA planning strategy: scoring a candidate set of configurations
 * against statistics, advancing to a new iteration, completing a plan group into configurations,
 * and being notified as configurations, exposures and whole plans are produced.
 */
package edu.belsavel.libmpt.planner.strategy;

import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.planner.Stat;
import edu.belsavel.libmpt.planner.TimingInfo;
import edu.belsavel.libmpt.planner.rules.PlanGroup;
import edu.belsavel.libmpt.planner.rules.PlanRule;

import java.util.Set;

/**
 * Represents a planning strategy for MSA instruments.
 */

public interface MsaStrategy {
 
    public Double score(Set<PlannedConfiguration> newConfs, Stat stats);
 
    public void nextIteration();

    public Set<PlannedConfiguration> completeGroup(PlanGroup group, PlanRule planRule, TimingInfo timing, ProgressReporter iterationReporter, String configurationScript);

    /**
     * Notification hooks with no return value, so a strategy can only record or react to what was
     * produced.
     */
    void configGenerated(PlannedConfiguration config);
    
    void exposureGenerated(PlannedExposure exposure);
    
    void planGenerated(Plan plan);
    
}
