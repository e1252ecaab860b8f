package edu.belsavel.util.coords;

import edu.belsavel.util.angle.Angle;

import java.awt.geom.Point2D;
import java.util.Locale;
import java.util.Objects;

/**
 * An immutable pair of angles: RA/Dec on the sky, or V2/V3 in the telescope frame. The angles are
 * kept as given, without wrapping.
 */
public final class Coords {

    /** The string forms that valueOf parses. */
    public enum Style { SPACE_SEPARATOR }

    /** RA as "HH MM SS.sss" in hours, Dec as "±DD MM SS.ss", the forms raToString and decToString write. */
    public static final Style SPACE_SEPARATOR_STYLE = Style.SPACE_SEPARATOR;

    public static final Coords ZERO = new Coords(Angle.ZERO, Angle.ZERO);

    private final Angle fFirst;
    private final Angle fSecond;

    public Coords(Angle first, Angle second) {
        fFirst = first;
        fSecond = second;
    }

    /**
     * Parses the RA and Dec strings that raToString and decToString write.
     */
    public static Coords valueOf(Style style, String ra, String dec) {
        return new Coords(Angle.degrees(15 * sexagesimal(ra)), Angle.degrees(sexagesimal(dec)));
    }

    private static double sexagesimal(String text) {
        final String trimmed = text.trim();
        final String[] fields = trimmed.split("\\s+");
        double value = 0;
        double divisor = 1;
        for (String field : fields) {
            value += Math.abs(Double.parseDouble(field)) / divisor;
            divisor *= 60;
        }
        return trimmed.startsWith("-") ? -value : value;
    }

    public Angle ra() {
        return fFirst;
    }

    public Angle dec() {
        return fSecond;
    }

    public Angle lon() {
        return fFirst;
    }

    public Angle lat() {
        return fSecond;
    }

    public Angle v2() {
        return fFirst;
    }

    public Angle v3() {
        return fSecond;
    }

    /**
     * @return RA in hours, taken modulo 360 degrees, as "HH MM SS.sss".
     */
    public String raToString() {
        final long millis = Math.round(((ra().inDegrees() % 360 + 360) % 360) / 15 * 3600_000) % (24 * 3600_000L);
        return String.format(Locale.ROOT, "%02d %02d %06.3f", millis / 3600_000, millis / 60_000 % 60, millis % 60_000 / 1000.0);
    }

    /**
     * @return Dec as "±DD MM SS.ss".
     */
    public String decToString() {
        final double degrees = dec().inDegrees();
        final long centis = Math.round(Math.abs(degrees) * 360_000);
        return String.format(Locale.ROOT, "%s%02d %02d %05.2f", degrees < 0 ? "-" : "+", centis / 360_000, centis / 6000 % 60, centis % 6000 / 100.0);
    }

    public String getCoordinateString() {
        return raToString() + " " + decToString();
    }

    /**
     * @return the great-circle separation (Vincenty's formula, exact at every distance).
     */
    public Angle distanceTo(Coords other) {
        final double deltaRa = other.ra().inRadians() - ra().inRadians();
        final double sin1 = Angle.sin(dec()), cos1 = Angle.cos(dec());
        final double sin2 = Angle.sin(other.dec()), cos2 = Angle.cos(other.dec());
        final double x = cos2 * Math.sin(deltaRa);
        final double y = cos1 * sin2 - sin1 * cos2 * Math.cos(deltaRa);
        return Angle.radians(Math.atan2(Math.hypot(x, y), sin1 * sin2 + cos1 * cos2 * Math.cos(deltaRa)));
    }

    /**
     * @return x = RA, y = Dec, in arcsec.
     */
    public Point2D.Double asArcsecPoint() {
        return new Point2D.Double(ra().inArcsecs(), dec().inArcsecs());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Coords && ((Coords) obj).fFirst.equals(fFirst) && ((Coords) obj).fSecond.equals(fSecond);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fFirst, fSecond);
    }
}
