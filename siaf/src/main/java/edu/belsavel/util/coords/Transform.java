package edu.belsavel.util.coords;

import Jama.Matrix;
import edu.belsavel.util.angle.Angle;

/**
 * Rotations between the telescope V2/V3 frame and the sky.
 */
public final class Transform {

    private Transform() {
    }

    /**
     * The attitude matrix: it turns the unit vector of a V2/V3 position into the unit vector of
     * the RA/Dec it looks at. The V2/V3 reference lands on the pointing, and the V3 axis there
     * points at position angle V3PA (from north through east).
     * A unit vector of (lon, lat) is (cos lat cos lon, cos lat sin lon, sin lat).
     */
    public static Matrix createTelescopeAttitudeMatrix(Coords v2v3Reference, Coords pointingRaDec, Angle v3pa) {
        return rotZ(pointingRaDec.ra().inRadians())
                .times(rotY(-pointingRaDec.dec().inRadians()))
                .times(rotX(-v3pa.inRadians()))
                .times(rotY(v2v3Reference.v3().inRadians()))
                .times(rotZ(-v2v3Reference.v2().inRadians()));
    }

    private static Matrix rotX(double a) {
        return new Matrix(new double[][]{{1, 0, 0}, {0, Math.cos(a), -Math.sin(a)}, {0, Math.sin(a), Math.cos(a)}});
    }

    private static Matrix rotY(double a) {
        return new Matrix(new double[][]{{Math.cos(a), 0, Math.sin(a)}, {0, 1, 0}, {-Math.sin(a), 0, Math.cos(a)}});
    }

    private static Matrix rotZ(double a) {
        return new Matrix(new double[][]{{Math.cos(a), -Math.sin(a), 0}, {Math.sin(a), Math.cos(a), 0}, {0, 0, 1}});
    }
}
