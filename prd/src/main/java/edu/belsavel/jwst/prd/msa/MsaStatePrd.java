package edu.belsavel.jwst.prd.msa;

import java.util.Optional;

/**
 * The shutter map and the MSA geometry of one PRD version.
 */
public class MsaStatePrd<S> {

    private final S fShutters;
    private final MsaFile fGeometry;

    public MsaStatePrd(S shutters, MsaFile geometry) {
        fShutters = shutters;
        fGeometry = geometry;
    }

    public S getMsaState() { return fShutters; }

    /**
     * Empty when the geometry file held no table for the 1-based quadrant.
     */
    public Optional<MsaFile.Quadrant> getMsaQuadrant(int quadrant) {
        return Optional.ofNullable(fGeometry.getQuadrant(quadrant));
    }

    public MsaFile.Slit getMsaSlit(int slit) { return fGeometry.getSlit(slit); }
}
