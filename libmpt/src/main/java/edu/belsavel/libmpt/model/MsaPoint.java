/*
 * Immutable 2-D value on the MSA: both fields are final, and plus and minus return new points
 * instead of changing either operand. Dispersion maps to x and spatial to y in both the Point2D
 * constructor and toPoint2D, so the two round-trip.
 */
package edu.belsavel.libmpt.model;

import java.awt.geom.Point2D;
import java.util.Objects;

/**
 * A point on the MSA, given by its dispersion and spatial coordinates.
 */
public class MsaPoint {
    private final double fDispersion;
    private final double fSpatial;

    public static final MsaPoint ORIGIN = new MsaPoint(0.0, 0.0);

    public MsaPoint(double dispersion, double spatial) {
        fDispersion = dispersion;
        fSpatial = spatial;
    }

    public MsaPoint(Point2D point) {
        this(point.getX(), point.getY());
    }

    public double getDispersion() {
        return fDispersion;
    }

    public double getSpatial() {
        return fSpatial;
    }

    public MsaPoint plus(MsaPoint other) {
        return new MsaPoint(fDispersion + other.fDispersion, fSpatial + other.fSpatial);
    }

    /**
     * Component-wise difference, e.g. (1.0, 2.0) minus (0.5, 3.0) gives (0.5, -1.0).
     */
    public MsaPoint minus(MsaPoint other) {
        return new MsaPoint(fDispersion - other.fDispersion, fSpatial - other.fSpatial);
    }

    public Point2D toPoint2D() {
        return new Point2D.Double(fDispersion, fSpatial);
    }

    @Override
    public String toString() {
        return "d" + fDispersion + "s" + fSpatial;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDispersion(), getSpatial());
    }

    @Override
    public boolean equals(Object obj) {
        // Compares boxed Doubles, so NaN equals NaN and 0.0 differs from -0.0, consistent with the
        // Double hashing in hashCode.
        if (obj instanceof MsaPoint other) {
            return Objects.equals(getSpatial(), other.getSpatial())
                && Objects.equals(getDispersion(), other.getDispersion());
        } else {
            return false;
        }
    }
}
