package edu.belsavel.libmpt.model;

import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.instrument.InstrumentModel;

/**
 * Model of the spectral overlap between shutters, based on their offsets.
 */
public class MsaShutterOffsetModel {

    private final MsaShutterOffsetMap fMap;
    private final double fThreshold;

    public MsaShutterOffsetModel(MsaShutterOffsetMap shutterOffsetMap, double threshold) {
        fMap = shutterOffsetMap;
        fThreshold = threshold;
    }

    /**
     * Test whether the spectra of the two shutters overlap.
     *
     * @return true if the shutters are in quadrants of the same parity, differ in dispersion,
     *         and their relative offset is within the threshold
     */
    public boolean doSpectraOverlap(InstrumentModel.ShutterIndex shutterA, InstrumentModel.ShutterIndex shutterB) {
        // Quadrants 1 and 3, or 2 and 4, share parity. Shutters in quadrants of different parity,
        // or with the same dispersion, never overlap.
        if ((shutterA.quadrant() % 2 != shutterB.quadrant() % 2) || (shutterA.dispersion() == shutterB.dispersion())) {
            return false;
        }
        // The threshold is inclusive. Offsets 3.2 and 3.0 with threshold 0.5 give |0.2| ≤ 0.5, so
        // they overlap. Taking the absolute value makes the check symmetric.
        return Math.abs(getRelativeOffset(shutterA, shutterB)) <= fThreshold;
    }

    /**
     * Relative offset between two shutters
     *
     * @return relative offset between the two shutters
     */
    public final double getRelativeOffset(InstrumentModel.ShutterIndex shutterA, InstrumentModel.ShutterIndex shutterB) {
        // The sign depends on argument order: A minus B.
        return fMap.getOffset(shutterA) - fMap.getOffset(shutterB);
    }

    public MsaShutterOffsetMap getMsaShutterOffsetMap() {
        return fMap;
    }

    public double getThreshold() {
        return fThreshold;
    }

}
