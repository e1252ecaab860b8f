package edu.belsavel.libmpt.planner.strategy;

/**
 * Enumerates the available MSA planning strategies.
 */
public enum MsaStrategyType {
 
    /**
     * The declaration order fixes each constant's ordinal.
     */
    CONSTRAINT_HEATMAP,
    FIELD_ASSESSMENT,
    SINGLE_POINT

}
