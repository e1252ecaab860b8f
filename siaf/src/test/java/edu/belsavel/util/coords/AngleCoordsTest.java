/*
 * Checks Angle unit conversion and equality, the Coords sexagesimal writers against their parser,
 * great-circle distance, and the attitude matrix. The expected vectors come from the unit helper
 * at the bottom, which builds a direction from longitude and latitude in degrees.
 */
package edu.belsavel.util.coords;

import Jama.Matrix;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class AngleCoordsTest {

    @Test
    void anglesConvertBetweenUnitsAndReadBackExactly() {
        // Compared without tolerance: an angle given in arcsec is read back in arcsec with no
        // conversion.
        assertEquals(0.1, Angle.arcsecs(0.1).inArcsecs());
        assertEquals(1.0, Angle.arcsecs(3600).inDegrees());
        // Five arcmin go through degrees (5 / 60) and back up to arcsec (× 3600), so a tolerance
        // covers rounding.
        assertEquals(300.0, new Angle(5, AngleUnits.ARCMINS).inArcsecs(), 1e-12);
        assertEquals(Math.PI, Angle.degrees(180).inRadians(), 1e-15);
        assertEquals(-90.0, Angle.radians(-Math.PI / 2).inDegrees(), 1e-12);
        // Equality compares degrees across units, and the hash codes must agree for the two to
        // work as map keys.
        assertEquals(Angle.degrees(1), Angle.arcsecs(3600));
        assertEquals(Angle.degrees(1).hashCode(), Angle.arcsecs(3600).hashCode());
        assertEquals(0.5, Angle.sin(Angle.degrees(30)), 1e-15);
    }

    @Test
    void sexagesimalStringsParseBackToTheSameCoords() {
        final Coords coords = new Coords(Angle.degrees(-15.5), Angle.degrees(-0.25));
        // -15.5 degrees becomes (-15.5 % 360 + 360) % 360 = 344.5 degrees, and 344.5 / 15 =
        // 22.9667 hours, which is 22 h 58 m 00 s.
        assertEquals("22 58 00.000", coords.raToString());
        // -0.25 degrees is 900 arcsec, so 0 degrees and 15 arcmin, and the minus sign comes from
        // the degrees even though the degree field is 00.
        assertEquals("-00 15 00.00", coords.decToString());

        // The parser reads 22 + 58/60 hours and multiplies by 15 to get 344.5 degrees; for Dec it
        // sums the absolute values of the fields and negates the total because the text starts
        // with "-".
        final Coords parsed = Coords.valueOf(Coords.SPACE_SEPARATOR_STYLE, coords.raToString(), coords.decToString());
        assertEquals(344.5, parsed.ra().inDegrees(), 1e-12);
        assertEquals(-0.25, parsed.dec().inDegrees(), 1e-12);

        final Coords odd = new Coords(Angle.degrees(123.456789), Angle.degrees(45.678912));
        final Coords oddParsed = Coords.valueOf(Coords.SPACE_SEPARATOR_STYLE, odd.raToString(), odd.decToString());
        // RA is written to the millisecond of time, and one millisecond of time is 0.015 arcsec,
        // so rounding moves RA by at most 0.0075 arcsec; Dec is written to 0.01 arcsec, so it
        // moves by at most 0.005.
        assertEquals(odd.ra().inArcsecs(), oddParsed.ra().inArcsecs(), 0.0075);
        assertEquals(odd.dec().inArcsecs(), oddParsed.dec().inArcsecs(), 0.005);
    }

    @Test
    void distanceIsTheGreatCircleSeparation() {
        final Coords origin = new Coords(Angle.degrees(10), Angle.degrees(60));
        // A 1 arcsec step in Dec along one RA is a 1 arcsec separation.
        assertEquals(1.0, origin.distanceTo(new Coords(Angle.degrees(10), Angle.arcsecs(60 * 3600 + 1))).inArcsecs(), 1e-6);
        // At Dec 60 two arcsec of RA are one arcsec on the sky.
        assertEquals(1.0, origin.distanceTo(new Coords(Angle.arcsecs(10 * 3600 + 2), Angle.degrees(60))).inArcsecs(), 1e-6);
        // Two points on the equator 90 degrees apart in RA are 90 degrees apart on the sky.
        assertEquals(90.0, new Coords(Angle.ZERO, Angle.ZERO).distanceTo(new Coords(Angle.degrees(90), Angle.ZERO)).inDegrees(), 1e-12);
    }

    @Test
    void attitudeMatrixPutsTheReferenceOnThePointingAtTheRoll() {
        // Reference at V2=V3=0, pointing at RA=Dec=0 and V3PA 90: the V3 axis points east, so
        // V3 = 1 degree looks at RA = 1 degree, Dec 0.
        final Matrix east = Transform.createTelescopeAttitudeMatrix(Coords.ZERO, Coords.ZERO, Angle.degrees(90));
        // unit(0, 1) is V2 = 0, V3 = 1 degree, and it must map to the direction RA = 1 degree, Dec
        // = 0.
        assertArrayEquals(unit(1, 0).getColumnPackedCopy(), east.times(unit(0, 1)).getColumnPackedCopy(), 1e-12);

        final Coords reference = new Coords(Angle.arcsecs(378.6), Angle.arcsecs(-428.4));
        final Coords pointing = new Coords(Angle.degrees(150.1), Angle.degrees(2.2));
        final Matrix attitude = Transform.createTelescopeAttitudeMatrix(reference, pointing, Angle.degrees(37));
        // The reference is given in arcsec and divided by 3600 for the helper, and the reference
        // direction must map onto the pointing direction.
        assertArrayEquals(unit(150.1, 2.2).getColumnPackedCopy(), attitude.times(unit(378.6 / 3600, -428.4 / 3600)).getColumnPackedCopy(), 1e-12);
        // A rotation: its transpose is its inverse.
        assertArrayEquals(Matrix.identity(3, 3).getColumnPackedCopy(), attitude.transpose().times(attitude).getColumnPackedCopy(), 1e-12);
    }

    /**
     * Gives cos lat cos lon, cos lat sin lon, sin lat as a 3 × 1 column, the same vector form the
     * attitude matrix works on.
     */
    private static Matrix unit(double lonDegrees, double latDegrees) {
        final double lon = Math.toRadians(lonDegrees), lat = Math.toRadians(latDegrees);
        return new Matrix(new double[]{Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat)}, 3);
    }
}
