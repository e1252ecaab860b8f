package edu.belsavel.util.angle;

/**
 * An immutable angle, kept in the unit it was given in, so reading it back in that unit is exact.
 * Angles are never wrapped. Two angles are equal when they are the same number of degrees.
 */
public final class Angle {

    public static final Angle ZERO = degrees(0);

    private final double fValue;
    private final AngleUnits fUnits;

    public Angle(double value, AngleUnits units) {
        fValue = value;
        fUnits = units;
    }

    public static Angle degrees(double degrees) {
        return new Angle(degrees, AngleUnits.DEGREES);
    }

    public static Angle arcsecs(double arcsecs) {
        return new Angle(arcsecs, AngleUnits.ARCSECS);
    }

    public static Angle radians(double radians) {
        return new Angle(radians, AngleUnits.RADIANS);
    }

    public double inDegrees() {
        return in(AngleUnits.DEGREES);
    }

    public double inArcsecs() {
        return in(AngleUnits.ARCSECS);
    }

    public double inRadians() {
        return fUnits == AngleUnits.RADIANS ? fValue : Math.toRadians(inDegrees());
    }

    public static double sin(Angle angle) {
        return Math.sin(angle.inRadians());
    }

    public static double cos(Angle angle) {
        return Math.cos(angle.inRadians());
    }

    private double in(AngleUnits units) {
        if (units == fUnits) {
            return fValue;
        }
        final double degrees = fUnits == AngleUnits.RADIANS ? Math.toDegrees(fValue) : fValue / fUnits.perDegree;
        return degrees * units.perDegree;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Angle && Double.compare(((Angle) obj).inDegrees() + 0.0, inDegrees() + 0.0) == 0;
    }

    @Override
    public int hashCode() {
        // + 0.0 turns -0.0 into 0.0, as equals does.
        return Double.hashCode(inDegrees() + 0.0);
    }

    @Override
    public String toString() {
        return fValue + fUnits.symbol;
    }
}
