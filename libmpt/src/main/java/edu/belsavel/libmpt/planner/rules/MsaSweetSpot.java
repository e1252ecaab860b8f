package edu.belsavel.libmpt.planner.rules;

/**
 * The part of a shutter in which a source counts as observed. The margin is the tolerance handed
 * to MsaModel.isSourceInSweetSpot.
 */
public interface MsaSweetSpot {

    Double getMargin();
}
