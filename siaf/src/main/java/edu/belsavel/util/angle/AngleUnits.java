package edu.belsavel.util.angle;

/**
 * The units an Angle can be given and read in.
 */
public enum AngleUnits {
    DEGREES(1, "°"),
    ARCMINS(60, "'"),
    ARCSECS(3600, "\""),
    RADIANS(Math.PI / 180, " rad");

    /** How many of this unit make one degree. */
    final double perDegree;
    final String symbol;

    AngleUnits(double perDegree, String symbol) {
        this.perDegree = perDegree;
        this.symbol = symbol;
    }
}
