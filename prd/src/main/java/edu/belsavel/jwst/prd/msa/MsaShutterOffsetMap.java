package edu.belsavel.jwst.prd.msa;

import java.util.Arrays;
import java.util.Objects;

/**
 * Spectral offset of each shutter along the dispersion direction, in shutter widths: the offset of
 * its quadrant plus its 1-based dispersion index less one, times the dispersion scale. By default
 * quadrants 1 and 2 start at 0 and quadrants 3 and 4 one quadrant width further on. A Jackson bean
 * with the properties quadrantOffsets and dispersionScale.
 */
public class MsaShutterOffsetMap {

    private double[] fQuadrantOffsets = {0, 0, MsaDimensions.getMaxColumnsPerQuadrant(), MsaDimensions.getMaxColumnsPerQuadrant()};
    private double fDispersionScale = 1.0;

    public MsaShutterOffsetMap() {
    }

    public double getOffset(MsaShutterMapFactory.ShutterPosition position) {
        return fQuadrantOffsets[position.quadrant() - 1] + (position.quadrantDispersion() - 1) * fDispersionScale;
    }

    public double[] getQuadrantOffsets() { return fQuadrantOffsets.clone(); }

    public void setQuadrantOffsets(double[] quadrantOffsets) { fQuadrantOffsets = quadrantOffsets.clone(); }

    public double getDispersionScale() { return fDispersionScale; }

    public void setDispersionScale(double dispersionScale) { fDispersionScale = dispersionScale; }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MsaShutterOffsetMap other && Arrays.equals(fQuadrantOffsets, other.fQuadrantOffsets)
                && fDispersionScale == other.fDispersionScale;
    }

    @Override
    public int hashCode() {
        return Objects.hash(Arrays.hashCode(fQuadrantOffsets), fDispersionScale);
    }

    @Override
    public String toString() {
        return String.format("Quadrant offsets %s, dispersion scale %s", Arrays.toString(fQuadrantOffsets), fDispersionScale);
    }
}
