/*
 * Immutable displacement in whole shutters. Its getters expose the two components, and plus and
 * minus combine another offset component by component into a new record, leaving both operands
 * unchanged.
 */
package edu.belsavel.libmpt.model;

import edu.belsavel.libmpt.instrument.InstrumentModel;

/**
 * A displacement in whole shutters along dispersion and spatial.
 */
public record NirSpecShutterOffset(int dispersion, int spatial) implements InstrumentModel.ShutterOffset {

    @Override
    public int getDispersionOffset() {
        return dispersion;
    }

    @Override
    public int getSpatialOffset() {
        return spatial;
    }

    @Override
    public boolean isZero() {
        return dispersion == 0 && spatial == 0;
    }

    @Override
    public NirSpecShutterOffset plus(InstrumentModel.ShutterOffset other) {
        // Example: (2,-1) plus (-2,1) gives (0,0), for which isZero is true.
        return new NirSpecShutterOffset(dispersion + other.getDispersionOffset(), spatial + other.getSpatialOffset());
    }

    @Override
    public NirSpecShutterOffset minus(InstrumentModel.ShutterOffset other) {
        return new NirSpecShutterOffset(dispersion - other.getDispersionOffset(), spatial - other.getSpatialOffset());
    }
}
