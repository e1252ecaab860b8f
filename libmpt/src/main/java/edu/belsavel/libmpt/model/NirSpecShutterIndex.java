package edu.belsavel.libmpt.model;

import edu.belsavel.jwst.prd.msa.MsaDimensions;
import edu.belsavel.libmpt.instrument.InstrumentModel;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * One NIRSpec MSA shutter: a 1-based quadrant, and a 1-based dispersion column and spatial row
 * within it. Every shutter of the four quadrants has one canonical instance, so shutters compare
 * with == as well as equals. Positions outside a quadrant give new instances that are not valid.
 * Globally, quadrants 1 and 2 hold dispersion 1..C and quadrants 3 and 4 C+1..2C; quadrants 1 and
 * 3 hold spatial 1..R and quadrants 2 and 4 R+1..2R.
 */
public final class NirSpecShutterIndex implements InstrumentModel.ShutterIndex {

    static final int COLUMNS = MsaDimensions.getMaxColumnsPerQuadrant();
    static final int ROWS = MsaDimensions.getMaxRowsPerQuadrant();
    /** The number of shutters, and the size of every configuration. */
    public static final int COUNT = 4 * COLUMNS * ROWS;

    static final NirSpecShutterIndex[] ALL = new NirSpecShutterIndex[COUNT];

    static {
        for (int q = 1; q <= 4; q++) {
            for (int d = 1; d <= COLUMNS; d++) {
                for (int s = 1; s <= ROWS; s++) {
                    NirSpecShutterIndex shutter = new NirSpecShutterIndex(q, d, s, true);
                    ALL[shutter.fIndex] = shutter;
                }
            }
        }
    }

    private final int fQuadrant;
    private final int fDispersion;
    private final int fSpatial;
    private final int fIndex;

    private NirSpecShutterIndex(int quadrant, int dispersion, int spatial, boolean valid) {
        fQuadrant = quadrant;
        fDispersion = dispersion;
        fSpatial = spatial;
        // Spatial is innermost, so (d, s-1) comes just before (d, s).
        fIndex = valid ? ((quadrant - 1) * COLUMNS + dispersion - 1) * ROWS + spatial - 1 : -1;
    }

    /**
     * The canonical shutter at a 1-based quadrant position, or an invalid index outside it.
     */
    public static NirSpecShutterIndex of(int quadrant, int dispersion, int spatial) {
        if (quadrant < 1 || quadrant > 4 || dispersion < 1 || dispersion > COLUMNS || spatial < 1 || spatial > ROWS) {
            return new NirSpecShutterIndex(quadrant, dispersion, spatial, false);
        }
        return ALL[((quadrant - 1) * COLUMNS + dispersion - 1) * ROWS + spatial - 1];
    }

    /**
     * The shutter at a 1-based global dispersion and spatial position.
     */
    public static NirSpecShutterIndex ofGlobal(int dispersion, int spatial) {
        int quadrant = 1 + (dispersion > COLUMNS ? 2 : 0) + (spatial > ROWS ? 1 : 0);
        return of(quadrant, dispersion - (quadrant > 2 ? COLUMNS : 0), spatial - (quadrant % 2 == 0 ? ROWS : 0));
    }

    /** Every shutter in index order. */
    public static Stream<NirSpecShutterIndex> all() {
        return Arrays.stream(ALL);
    }

    @Override
    public int index() {
        return fIndex;
    }

    @Override
    public int dispersion() {
        return fDispersion + (fQuadrant > 2 ? COLUMNS : 0);
    }

    @Override
    public int spatial() {
        return fSpatial + (fQuadrant % 2 == 0 ? ROWS : 0);
    }

    @Override
    public int quadrant() {
        return fQuadrant;
    }

    @Override
    public int quadrantDispersion() {
        return fDispersion;
    }

    @Override
    public int quadrantSpatial() {
        return fSpatial;
    }

    /** The displaced shutter; not valid when it leaves the quadrant. */
    @Override
    public NirSpecShutterIndex offset(InstrumentModel.ShutterOffset shutterOffset) {
        return of(fQuadrant, fDispersion + shutterOffset.getDispersionOffset(), fSpatial + shutterOffset.getSpatialOffset());
    }

    /** The same displacement: outside the quadrant the result is an invalid index either way. */
    @Override
    public NirSpecShutterIndex offset(InstrumentModel.ShutterOffset shutterOffset, boolean checkBoundaries) {
        return offset(shutterOffset);
    }

    @Override
    public boolean isValid() {
        return fIndex >= 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NirSpecShutterIndex other && other.fQuadrant == fQuadrant
                && other.fDispersion == fDispersion && other.fSpatial == fSpatial;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fQuadrant, fDispersion, fSpatial);
    }

    @Override
    public String toString() {
        return "Q" + fQuadrant + "(" + fDispersion + "," + fSpatial + ")";
    }
}
