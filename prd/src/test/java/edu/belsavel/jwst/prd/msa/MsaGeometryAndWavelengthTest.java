/*
 * Checks the MSA shutter geometry read from the PRD package and the detector wavelength tables
 * reached through the JWST PRD manager. The first test reads MSA.msa and checks the shutter pitch
 * in every quadrant, the spacing from quadrant 1 to quadrant 3, and slit lookup. The second checks
 * two opposite shutter positions of one grating/filter pair against the pair's wavelength range,
 * and checks that a pair without a table reads as zeros.
 */
package edu.belsavel.jwst.prd.msa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.prd.PrdManagerInterface;
import edu.belsavel.jwst.prd.JwstPrdManager;

import org.junit.jupiter.api.Test;

/** MsaFile and the wavelength tables on the files shipped in the PRD. */
class MsaGeometryAndWavelengthTest {

    /**
     * Lets a test pass a quadrant and its dispersion and spatial shutter indices directly wherever
     * a ShutterPosition is taken.
     */
    record Position(int quadrant, int quadrantDispersion, int quadrantSpatial) implements MsaShutterMapFactory.ShutterPosition {
    }

    @Test
    void shippedGeometryGivesShutterPitchAndSlits() {
        var prd = PrdManagerInterface.initializePrd("apt.prd.zip", "APT_PRD_ZIP", "/prd/", "prd.version");
        var msa = new MsaFile(prd.getPrdFile("msa_shutter_geometry/MSA.msa"));

        for (int q = 1; q <= 4; q++) {
            assertEquals(1.05e-4, msa.getQuadrant(q).getShutterWidthMeters(), 1e-8);
            assertEquals(2.04e-4, msa.getQuadrant(q).getShutterHeightMeters(), 1e-8);
        }
        // Quadrant 3 follows quadrant 1 along dispersion, 23 shutters of gap between them.
        double gap = msa.getQuadrant(3).getReferencePointMeters().getX() - msa.getQuadrant(1).getReferencePointMeters().getX()
                - MsaDimensions.getMaxColumnsPerQuadrant() * msa.getQuadrant(1).getShutterWidthMeters();
        // Rounding to the nearest whole shutter absorbs small offsets: 23 shutters at 1.05e-4 m is
        // about 2.415e-3 m of X between the end of quadrant 1 and the reference of quadrant 3.
        assertEquals(23, Math.round(gap / msa.getQuadrant(1).getShutterWidthMeters()));
        assertEquals("4", msa.getSlit(4).getName());
        assertEquals(8.4e-4, msa.getSlit(4).getShutterWidthMeters(), 1e-9);
        // Slit 6 is not in the file, so the lookup gives null rather than throwing.
        assertNull(msa.getSlit(6));
    }

    @Test
    void detectorWavelengthsAndRangeThroughThePrdManager() {
        var prd = JwstPrdManager.getInstance();

        float[] blueEnd = prd.getDetectorWavelengths("G395M/F290LP", new Position(1, 1, 1));
        float[] redEnd = prd.getDetectorWavelengths("G395M/F290LP", new Position(3, 365, 171));
        // Index 0 of the first position and index 3 of the second are the two ends checked against
        // the pair's minimum and maximum below.
        assertEquals(2.87f, blueEnd[0], 1e-6);
        assertEquals(5.27f, redEnd[3], 1e-6);
        // Within each four-value array the wavelengths must rise strictly from index 0 to index 3.
        for (float[] wavelengths : new float[][] {blueEnd, redEnd}) {
            for (int i = 1; i < 4; i++) {
                assertTrue(wavelengths[i - 1] < wavelengths[i]);
            }
        }
        assertEquals(2.87, prd.getGratingFilterMinWavelengh("G395M/F290LP"));
        assertEquals(5.27, prd.getGratingFilterMaxWavelengh("G395M/F290LP"));

        // A pair without a table is logged and reads as zeros.
        assertArrayEquals(new float[4], prd.getDetectorWavelengths("G395M/F070LP", new Position(2, 10, 10)));
        assertEquals(0.0, prd.getGratingFilterMaxWavelengh("G395M/F070LP"));
    }
}
