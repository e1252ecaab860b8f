package edu.belsavel.libmpt.model;

import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;

/**
 * How close to its shutter's centre a source must be. The margin, from the PRD's MSA planning
 * parameters, is the largest allowed offset from the centre of the shutter's opening, as a
 * fraction of the opening along each axis: 0.5 admits the whole opening.
 */
public enum NirSpecSweetSpot implements MsaSweetSpot {
    UNCONSTRAINED("Unconstrained"),
    MIDPOINT("Midpoint"),
    CONSTRAINED("Constrained"),
    TIGHTLY_CONSTRAINED("Tightly Constrained");

    private final String fLabel;

    NirSpecSweetSpot(String label) {
        fLabel = label;
    }

    @Override
    public Double getMargin() {
        JwstPrdManager<?> prd = JwstPrdManager.getInstance();
        return switch (this) {
            case UNCONSTRAINED -> prd.getMarginUnconstrained();
            case MIDPOINT -> prd.getMarginMidpoint();
            case CONSTRAINED -> prd.getMarginConstrained();
            case TIGHTLY_CONSTRAINED -> prd.getMarginTightlyConstrained();
        };
    }

    @Override
    public String toString() {
        return fLabel;
    }
}
