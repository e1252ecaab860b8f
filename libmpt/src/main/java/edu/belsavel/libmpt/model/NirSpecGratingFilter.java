package edu.belsavel.libmpt.model;

import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.jwst.prd.Grating;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.jwst.prd.JwstPrdManager;

/**
 * The NIRSpec grating and filter pairs that the planner offers. toString gives the PRD's
 * "GRATING/FILTER" key of the wavelength tables.
 */
public enum NirSpecGratingFilter implements GratingFilter {
    PRISM_CLEAR(NirSpecGrating.PRISM, Filter.CLEAR),
    G140M_F070LP(NirSpecGrating.G140M, Filter.F070LP),
    G140M_F100LP(NirSpecGrating.G140M, Filter.F100LP),
    G235M_F170LP(NirSpecGrating.G235M, Filter.F170LP),
    G395M_F290LP(NirSpecGrating.G395M, Filter.F290LP),
    G140H_F070LP(NirSpecGrating.G140H, Filter.F070LP),
    G140H_F100LP(NirSpecGrating.G140H, Filter.F100LP),
    G235H_F170LP(NirSpecGrating.G235H, Filter.F170LP),
    G395H_F290LP(NirSpecGrating.G395H, Filter.F290LP);

    /** The NIRSpec dispersers. */
    public enum NirSpecGrating implements Grating {
        PRISM, G140M, G235M, G395M, G140H, G235H, G395H
    }

    private final NirSpecGrating fGrating;
    private final Filter fFilter;

    NirSpecGratingFilter(NirSpecGrating grating, Filter filter) {
        fGrating = grating;
        fFilter = filter;
    }

    @Override
    public boolean isPrism() {
        return fGrating.isPrism();
    }

    @Override
    public Filter getFilter() {
        return fFilter;
    }

    @Override
    public Grating getGrating() {
        return fGrating;
    }

    /**
     * The least dispersion separation, in shutters, of two sources in one row: the PRD's prism or
     * grating value.
     */
    @Override
    public int getMultiplexingMinimum() {
        JwstPrdManager<?> prd = JwstPrdManager.getInstance();
        return isPrism() ? prd.getPrismMinSeparation() : prd.getGratingMinSeparation();
    }

    @Override
    public String toString() {
        return fGrating + "/" + fFilter;
    }
}
