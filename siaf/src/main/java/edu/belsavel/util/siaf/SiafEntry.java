package edu.belsavel.util.siaf;

import edu.belsavel.util.angle.Angle;

/**
 * One SIAF aperture. The field names are the SIAF XML tag names (V3IdlYAng holds V3IdlYAngle,
 * the vertex arrays hold XIdlVert1..4 and YIdlVert1..4).
 */
public class SiafEntry {

    /** The SIAF aperture types. */
    public enum SiafType { FULLSCA, SUBARRAY, ROI, COMPOUND, SLIT, OSS, TRANSFORM }

    public String AperName;
    public SiafType AperType;
    /** Ideal-frame vertices, arcsec. */
    public double[] XIdlVert, YIdlVert;
    /** V3IdlYAng in degrees; V2Ref and V3Ref in arcsec as read. */
    public Angle V3IdlYAng, V2Ref, V3Ref;
    /** +1 or -1. */
    public int VIdlParity;

    public String getApertureName() {
        return AperName;
    }
}
