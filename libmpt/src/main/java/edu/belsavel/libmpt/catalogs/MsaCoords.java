/*
 * An immutable sky position whose right ascension and declination are stored in arcseconds. It
 * converts to and from the angle-based Coords type, and distance and display string are both
 * worked out through that type. Equality compares both values with Double.compare, and hashCode
 * uses the same two doubles, so the two stay consistent.
 */
package edu.belsavel.libmpt.catalogs;

import com.google.common.base.Objects;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;

public class MsaCoords {
    public static MsaCoords ZERO = arcsecs(0.0, 0.0);

    private final double fRa;
    private final double fDec;

    private MsaCoords(double ra, double dec) {
        fRa = ra;
        fDec = dec;
    }

    /**
     * ra value in arcsec
     */
    public double ra() {
        return fRa;
    }

    /**
     * dec value in arcsec
     */
    public double dec() {
        return fDec;
    }

    public Point2D.Double asPoint() {
        return new Point2D.Double(ra(), dec());
    }

    public String toString() {
        return getCoords().getCoordinateString();
    }

    public Coords getCoords(){
        // Builds a new Coords on each call, with ra as the first angle and dec as the second, both
        // in arcseconds.
        return new Coords(Angle.arcsecs(fRa), Angle.arcsecs(fDec));
    }

    public double distanceTo(MsaCoords other) {
        // Both points are converted to Coords and the angular distance is returned in arcseconds.
        return getCoords().distanceTo(other.getCoords()).inArcsecs();
    }

    public static MsaCoords fromCoords(Coords coords) {
        // Takes longitude as ra and latitude as dec, both converted to arcseconds.
        return arcsecs(coords.lon().inArcsecs(), coords.lat().inArcsecs());
    }

    public static MsaCoords arcsecs(double ra, double dec) {
        return new MsaCoords(ra, dec);
    }

    public static MsaCoords arcsecs(Point2D.Double point) {
        return new MsaCoords(point.x, point.y);
    }

    @Override
    public boolean equals(Object obj) {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // how the boxed doubles in hashCode behave.
        if (!(obj instanceof MsaCoords)) return false;

        MsaCoords other = (MsaCoords) obj;
        int raCompare = Double.compare(ra(), other.ra());
        int decCompare = Double.compare(dec(), other.dec());

        return raCompare == 0 && decCompare == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fRa, fDec);
    }

    public String toFormattedString() {
        // Divides by 3600 to print degrees with seven significant digits; for example, ra 3600 and
        // dec -1800 arcsec print as "1.000000, -0.5000000".
        return String.format("%.7g, %.7g", fRa / 3600, fDec / 3600);
    }
}
