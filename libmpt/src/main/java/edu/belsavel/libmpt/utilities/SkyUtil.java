/*
 * Converts small sky offsets in arcseconds (x as RA, y as Dec) to and from sky positions, rotates
 * offsets by a position angle, and solves a spherical rotation for the V3 position angle at a
 * second target. The two pa-taking overloads wrap the plain conversions with rotate, one rotating
 * by -pa after measuring and the other by +pa before applying.
 * correctedV3PositionAngleAtOffsetUsingSequenceRotation reads arcsecond positions and the model's
 * reference v2/v3, passes them to calculate_v2s_v3s_v3pa_at_tgt2 and keeps only its third result.
 */
package edu.belsavel.libmpt.utilities;

import com.google.common.base.Preconditions;

import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.model.MsaModel;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;

import static edu.belsavel.util.angle.Angle.*;
import static java.lang.Math.*;

/**
 * Provides methods for estimating differential coordinate distortions of the sky associated with the use of planar
 * coordinates on microshutter arrays and their projection into a spherical patch. The offsets/coordinates are all
 * expressed as Point2D.Doubles, with x representing RA and y representing DEC, in units of arcseconds. All offset
 * are assumed to be small.
 */
public class SkyUtil
{

    public static Point2D.Double offsetBetweenSkyPoints(Point2D.Double sourceSkyPoint, Point2D.Double targetSkyPoint)
    {
        // The RA difference is scaled by the cosine of the target declination (arcseconds divided
        // by 3600 give degrees), so at Dec 60 degrees (216000 arcsec) a 10 arcsec RA step gives a
        // 5 arcsec offset.
        return new Point2D.Double((targetSkyPoint.x - sourceSkyPoint.x) * Math.cos(Math.toRadians(targetSkyPoint.y / 3600)), targetSkyPoint.y - sourceSkyPoint.y);
    }

    public static Point2D.Double offsetSkyPoint(Point2D.Double sourceSkyPoint, Point2D.Double skyOffset)
    {
        // Divides by the cosine of the resulting declination, which reverses the scaling above;
        // near a pole the cosine nears zero and x grows without bound.
        return new Point2D.Double(sourceSkyPoint.x + skyOffset.x / Math.cos(Math.toRadians((sourceSkyPoint.y + skyOffset.y) / 3600)), sourceSkyPoint.y + skyOffset.y);
    }


    /**
     * Counterclockwise rotation by angleEast degrees: (1, 0) rotated by 90 gives about (0, 1).
     */
    public static Point2D.Double rotate(Point2D.Double inputPoint, double angleEast)
    {
        double a = Math.toRadians(angleEast);
        return new Point2D.Double(
                inputPoint.x * cos(a) - inputPoint.y * sin(a),
                inputPoint.x * sin(a) + inputPoint.y * cos(a));
    }

    public static Point2D.Double offsetBetweenSkyPoints(Point2D.Double sourceSkyPoint, Point2D.Double targetSkyPoint, double pa)
    {
        // Rotating by -pa expresses the offset in the frame of the position angle; the
        // four-argument offsetSkyPoint rotates by +pa and undoes this.
        return rotate(offsetBetweenSkyPoints(sourceSkyPoint, targetSkyPoint), -pa);
    }
    public static Point2D.Double offsetSkyPoint(double pa, Point2D.Double sourceSkyPoint, Point2D.Double offset)
    {
        return offsetSkyPoint(sourceSkyPoint, rotate(offset, pa));
    }


    /**
     * Returns the v2 and v3 offsets and the V3 position angle at the second target, all in radians.
     */
    public static double[] calculate_v2s_v3s_v3pa_at_tgt2(Angle ra, Angle dec, Angle posAngle, Angle ra2, Angle dec2, final Angle v2ref_in, final Angle v3ref_in)
    {
        // Unit vector of the second target on the sphere.
        final double x = cos(dec2) * cos(ra2);
        final double y = cos(dec2) * sin(ra2);
        final double z = sin(dec2);

        // u, v and w are the second target's components in a frame built from the first pointing
        // and posAngle; u is its dot product with the first pointing's direction.
        final double u = cos(dec)*cos(ra) * x
                + cos(dec)*sin(ra) * y
                + sin(dec) * z;

        final double v = (-cos(posAngle)*sin(ra) + sin(posAngle)*sin(dec)*cos(ra)) *x
                + (cos(posAngle)*cos(ra) + sin(posAngle)*sin(dec)*sin(ra)) *y
                - sin(posAngle)*cos(dec) * z;

        final double w = (-sin(posAngle)*sin(ra) - cos(posAngle)*sin(dec)*cos(ra)) *x
                +(sin(posAngle)*cos(ra) - cos(posAngle)*sin(dec)*sin(ra)) *y
                + cos(posAngle)*cos(dec) * z;

        final double v3s;
        // The half-angle formula divides by sin(v3ref_in), so near zero the atan2 form is used
        // instead; if a*a+b*b is below 1 the square root yields NaN.
        if (abs(sin(v3ref_in)) > 1e-7)
        {
            double a = w/sin(v3ref_in);
            double b = u/sin(v3ref_in);
            double root = sqrt(a*a+b*b-1);
            v3s = (2 * atan((b + root) / (a + 1)));
        }
        else
        {
            v3s = atan2(-w, u);
        }

        final double v2s;
        // Same guard for v2s, since both cosines appear in the divisor.
        if (abs(cos(v3ref_in)) > 1e-7  && abs(cos(v2ref_in)) > 1e-7)
        {
            double a = (cos(v3s)*u-sin(v3s)*w) / (cos(v3ref_in) * cos(v2ref_in));
            double b = -(v) / (cos(v3ref_in) * cos(v2ref_in));
            double root = sqrt(a*a+b*b-1);
            v2s = (2 * atan((b + root) / (a + 1)));
        }
        else
        {
            v2s = atan2(cos(v3s)*u-sin(v3s)*w, v);
        }

        // Direction built from v3s and the first pointing; alpha and delta below are its RA and
        // Dec.
        final double Xhat = sin(v3s)*cos(dec)*cos(ra) - cos(v3s)*(sin(posAngle)*sin(ra)+cos(posAngle)*sin(dec)*cos(ra));
        final double Yhat = sin(v3s)*cos(dec)*sin(ra) + cos(v3s)*(sin(posAngle)*cos(ra)-cos(posAngle)*sin(dec)*sin(ra));
        final double Zhat = sin(v3s)*sin(dec) + cos(v3s)*cos(posAngle)*cos(dec);

        final double alpha = atan2(Yhat, Xhat);
        final double delta = asin(Zhat);

        // Bearing at the second target toward (alpha, delta), which is returned as the V3 position
        // angle.
        final double v3pa = atan2(cos(delta)*sin(alpha - ra2.inRadians()), sin(delta) * cos(dec2) - cos(delta) * sin(dec2) * cos(alpha - ra2.inRadians()));

        return new double[]{v2s, v3s, v3pa};
    }

    public static Angle correctedV3PositionAngleAtOffsetUsingSequenceRotation(MsaCoords sourceOTEcoords, Angle targetPA,
                                                                              MsaCoords offsetTarget, MsaModel msaModel)
    {
        Preconditions.checkNotNull(sourceOTEcoords);
        Preconditions.checkNotNull(targetPA);
        Preconditions.checkNotNull(offsetTarget);
        Preconditions.checkNotNull(msaModel);

        Coords referenceCoord = msaModel.getReferenceCoords();

        // MsaCoords RA and Dec are read as arcseconds.
        final double[] sequentialRotations = calculate_v2s_v3s_v3pa_at_tgt2(Angle.arcsecs(sourceOTEcoords.ra()), Angle.arcsecs(sourceOTEcoords.dec()), targetPA,
                Angle.arcsecs(offsetTarget.ra()), Angle.arcsecs(offsetTarget.dec()),
                referenceCoord.v2(), referenceCoord.v3());

        return Angle.radians(sequentialRotations[2]);
    }
}
