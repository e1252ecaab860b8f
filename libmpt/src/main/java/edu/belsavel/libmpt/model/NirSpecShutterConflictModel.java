package edu.belsavel.libmpt.model;

import java.util.List;
import java.util.stream.IntStream;

/**
 * Two shutters conflict when they lie in one spatial row of the MSA (the spectra of a row fall on
 * the same detector rows) and either are fewer than the multiplexing limit apart in dispersion or
 * their spectra overlap by the offset model. A limit of a whole row allows one source per row.
 */
public class NirSpecShutterConflictModel implements MsaShutterConflictModel<NirSpecShutterIndex> {

    /** The limit that makes every two shutters of a row conflict. */
    public static final int WHOLE_ROW = 2 * NirSpecShutterIndex.COLUMNS;

    private final MsaShutterOffsetModel fOffsetModel;
    private volatile int fMultiplexingLimit;
    private volatile boolean fIgnoreStuckOpen;

    /**
     * @param offsetModel the spectral-overlap model, or null for none
     */
    public NirSpecShutterConflictModel(int multiplexingLimit, boolean ignoreStuckOpen, MsaShutterOffsetModel offsetModel) {
        fMultiplexingLimit = multiplexingLimit;
        fIgnoreStuckOpen = ignoreStuckOpen;
        fOffsetModel = offsetModel;
    }

    @Override
    public boolean doShuttersConflict(NirSpecShutterIndex shutter1, NirSpecShutterIndex shutter2) {
        return shutter1.isValid() && shutter2.isValid() && !shutter1.equals(shutter2) && shutter1.spatial() == shutter2.spatial()
                && (Math.abs(shutter1.dispersion() - shutter2.dispersion()) < fMultiplexingLimit
                || fOffsetModel != null && fOffsetModel.doSpectraOverlap(shutter1, shutter2));
    }

    /** The shutters of the primary's row that conflict with it, in index order. */
    @Override
    public List<NirSpecShutterIndex> getSortedConflictingShutters(NirSpecShutterIndex primarySlit) {
        return IntStream.rangeClosed(1, WHOLE_ROW)
                .mapToObj(d -> NirSpecShutterIndex.ofGlobal(d, primarySlit.spatial()))
                .filter(shutter -> doShuttersConflict(primarySlit, shutter))
                .toList();
    }

    @Override
    public MsaShutterOffsetModel getMsaShutterOffsetModel() {
        return fOffsetModel;
    }

    @Override
    public void setMultiplexingLimit(int limit) {
        fMultiplexingLimit = limit;
    }

    @Override
    public int getMultiplexingLimit() {
        return fMultiplexingLimit;
    }

    @Override
    public void setIgnoreStuckOpenShutters(boolean ignore) {
        fIgnoreStuckOpen = ignore;
    }

    @Override
    public boolean ignoreStuckOpenShutters() {
        return fIgnoreStuckOpen;
    }
}
