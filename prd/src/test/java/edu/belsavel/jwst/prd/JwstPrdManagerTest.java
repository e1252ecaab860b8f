/*
 * Checks JwstPrdManager against the PRD tables bundled on the class path by comparing what it
 * returns with values taken from those tables. Queries that need no project go to the single
 * instance from getInstance. Subarray queries go to anonymous subclasses built with a null first
 * argument and one or more Project objects, and each of those projects is then passed back to
 * choose the table version. The project helper is also called by PrdOverrideTest.
 */
package edu.belsavel.jwst.prd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.utilities.compatibility.Project;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.siaf.SiafEntry;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * One test per kind of PRD table, read from the bundled PRD through getInstance (the per-project
 * subarray tables through a manager made the way a provider makes one).
 */
class JwstPrdManagerTest {

    /**
     * Used by the tests that take no Project; per-project tests build their own manager.
     */
    private final JwstPrdManager<?> prd = JwstPrdManager.getInstance();

    /**
     * Shared with PrdOverrideTest, so its signature serves both test classes.
     */
    static Project project(String version) {
        return new Project("OSS", version, Project.VersionComparator.stringVersionComparator) {};
    }

    @Test
    void timingModelLimitsAndSpacecraft() {
        // Expected totals are written as sums of their terms: 60 + 120 = 180 s here, and 30 + 10 +
        // 5 = 45 s two lines down.
        assertEquals(60 + 120, prd.getVisitStartOverheadDuration());
        assertEquals(10000.0, prd.getCurrentMaxExposureTime());
        assertEquals(30.0 + 10.0 + 5.0, prd.getCurrentVisitSlewOverheadDuration());
        assertEquals(10, prd.getMtShadowMinimumIntervalInDays());
        assertEquals(4, prd.getNirCamFullDefaultOutputs());
    }

    @Test
    void guideStarAcquisitionFollowsTheSlewThreshold() {
        // 5 arcmin lies between the 0 and 0.1 degree rows: 40 s * (1/12) / 0.1, plus 45 s overhead
        assertEquals(40.0 / 1.2 + 45.0, prd.getGuideStarAcqSlewDurationThreshold(), 1e-9);
        // From 10 to 100 the argument grows by 90 and the duration also grows by 90 s, from 223 to
        // 313.
        assertEquals(223, prd.getSlewBasedGuideStarAcqDuration(10));
        assertEquals(313, prd.getSlewBasedGuideStarAcqDuration(100));
    }

    @Test
    void slewGuideStarDitherAndSplitting() {
        // At 5.5 degrees this is 200 s plus 4.5 ninths of 700 s, that is 200 + 350 = 550 s.
        assertEquals(200.0 + 4.5 * 700.0 / 9.0, prd.getSlewDuration(Angle.degrees(5.5)), 1e-9);
        assertEquals(50.0, prd.getGSOverhead(Angle.arcsecs(20), false));
        // With the boolean set, 20 s comes off the 50 s overhead, giving 30.
        assertEquals(50.0 - 20, prd.getGSOverhead(Angle.arcsecs(200), true));
        assertEquals(90.0, prd.getGSOverhead(Angle.arcsecs(1000), false));
        assertEquals(90.0 + 16, prd.getGSLongReacqOverhead());
        // A 7200 s duration gives 60 arcsec, while a very long one (1e6 s) drops to 30.
        assertEquals(60.0, prd.getSplittingDistance(7200).inArcsecs());
        assertEquals(30.0, prd.getSplittingDistance(1e6).inArcsecs());
    }

    @Test
    void dataModes() {
        assertEquals(4, prd.getNumFrames(2));
        assertEquals(2, prd.getGroupGap(3));
        // A value with no row throws IllegalArgumentException instead of returning a default.
        assertThrows(IllegalArgumentException.class, () -> prd.getNumFrames(99));
    }

    @Test
    void subarraysOfEachInstrument() {
        Project oss = project("100.0");
        // The per-project getters below take this same Project back to pick their table version.
        JwstPrdManager<?> manager = new JwstPrdManager<Object>(null, oss) {};
        assertEquals(128, manager.getFgsRows("SUB128CNTR", oss));
        assertEquals(80, manager.getNirissColumns("SUB80", oss));
        assertEquals(14.589, manager.getNirSpecFrameReadTime("FULL", "NRSIRS2RAPID", oss));
        assertEquals(224, manager.getMiriRows("MASK1550", "FAST", oss));
        assertFalse(manager.isValidMiriSubarrayReadoutPattern("MASK1550", "SLOW", oss));
        // FULL with 1 output reads in 42.947 s; compare 10.737 for the default in the next test.
        assertEquals(42.947, manager.getNirCamFrameReadTime("FULL", 1, oss));
        assertTrue(manager.isNirCamSuperStripe("STRIPE", oss));
        assertTrue(manager.isNirCamPointSource("SUB64P", oss));
        assertEquals(new FrameTime.StripeParams(1, 1, 4), manager.getStripeParams(oss, "NIRCam", "STRIPE", null, 4));
        // User-facing names come from the shared instance and take no Project.
        assertEquals("SUB64P_TA", prd.getNirCamSubarrayUserFacingName("SUB64P"));
        assertEquals("SUBS200A1", prd.getNirSpecSubarrayUserFacingName("SUB200A1"));
    }

    @Test
    void nirCamDefaultOutputsComeFromTheTimingModel() {
        Project oss = project("100.0");
        JwstPrdManager<?> manager = new JwstPrdManager<Object>(null, oss) {};
        // FULL and SUBGRISM64 have 4- and 1-output variants: the PRD defaults are 4 and 1
        assertEquals(10.737, manager.getNirCamFrameReadTime("FULL", oss));
        assertEquals(1.3425, manager.getNirCamFrameReadTime("SUBGRISM64", oss));
    }

    @Test
    void subarrayVersionIsPickedByProjectVersion() {
        Project latest = project("100.0");
        Project between = project("8.5");
        Project before = project("7.0");
        // All three projects are given to the manager so that each can then be used as a lookup
        // version.
        JwstPrdManager<?> manager = new JwstPrdManager<Object>(null, latest, between, before) {};
        assertEquals(10.737, manager.getFgsFrameReadTime("FULL", latest));
        // 8.5 lies between 8.0 and 9.0, and 7.0 lies before 8.0, yet both read 10.74; only 100.0
        // sees 10.737.
        assertEquals(10.74, manager.getFgsFrameReadTime("FULL", between));
        assertEquals(10.74, manager.getFgsFrameReadTime("FULL", before));
        assertEquals(Set.of("8.0", "9.0"), manager.getSubarrayOssVersions("FGS", "FULL", "", 4));
    }

    @Test
    void siafApertures() {
        SiafEntry slit = prd.getNamedAperture("NRS_S200A1");
        assertEquals(SiafEntry.SiafType.SLIT, slit.AperType);
        // assertSame: the manager and the SIAF hand back the one entry held for each name, not a
        // copy.
        assertSame(slit, prd.getSiaf().getByName("NRS_S200A1"));
        assertTrue(prd.getSiafNamesByInstrumentName("NIRSpec", false).contains("NRS_FULL_MSA"));
        assertTrue(prd.getSiafNames(false).containsAll(List.of("FGS1_FULL", "MIRIM_SLIT", "NRCA1_FULL", "NIS_CEN")));
    }

    @Test
    void everyDitherTableLoads() {
        // Goes over every enum constant, so a new dither file is covered without editing the test;
        // the path is the failure message.
        for (JwstDitherTable.JwstDitherFilePath path : JwstDitherTable.JwstDitherFilePath.values()) {
            Map<String, List<Point2D.Double>> patterns = JwstPrdManager.loadDitherFile(path);
            assertFalse(patterns.isEmpty(), path.getPath());
        }
        // get(1) is the second point of the 2-POINT-NOD pattern.
        assertEquals(new Point2D.Double(0, -0.529), JwstPrdManager.loadDitherFile(JwstDitherTable.JwstDitherFilePath.NIRSPEC_MOS).get("2-POINT-NOD").get(1));
    }

    @Test
    void msaPlanningParametersAndFilters() {
        // The tolerance is 1e-15 because the values are of order 1e-6.
        assertEquals(1.4e-6, Filter.F100LP.getRefWavelength(), 1e-15);
        assertEquals(2.5e-6, Filter.CLEAR.getRefWavelength(), 1e-15);
        assertEquals(2, prd.getPrismMinSeparation());
        // get(1) is the second bin in the list.
        assertEquals(3, prd.getMsaReferenceStarBins().get(1).numStars);
    }

    @Test
    void miriBoresightOffsets() {
        SiafEntry ifu = prd.getNamedAperture("MIRIFU_CHANNEL1A");
        // An IFU, a slit and a mask aperture each get their own offset; the TA offset for the same
        // mask and filter differs from the science one.
        assertEquals(new Point2D.Double(0.025, 0.020), prd.getMiriBoresightSciOffset(ifu, Filter.CLEAR));
        assertEquals(new Point2D.Double(0.010, -0.006), prd.getMiriBoresightSciOffset(prd.getNamedAperture("MIRIM_SLIT"), Filter.CLEAR));
        assertEquals(new Point2D.Double(0.005, 0.004), prd.getMiriBoresightSciOffset(prd.getNamedAperture("MIRIM_MASK1550"), Filter.F1550C));
        assertEquals(new Point2D.Double(0.012, -0.008), prd.getMiriBoresightTaOffset(prd.getNamedAperture("MIRIM_MASK1550"), Filter.F1550C));
    }

    @Test
    void coronOffsetsCrowdedFieldsGuideStarsAndSusceptibility() {
        assertEquals(new Point2D.Double(0.05, -0.03), prd.getCoronOffset("NRCA2_TAMASK210R"));
        // The message on the next assert calls the x value l.
        assertTrue(prd.isInCrowdedField(new Point2D.Double(1.0, 1.0)));
        assertTrue(prd.isInCrowdedField(new Point2D.Double(358.0, 0.0)), "across the 0/360 seam from the circle at l=0");
        assertFalse(prd.isInCrowdedField(new Point2D.Double(100.0, 50.0)));
        assertEquals(12.0, prd.getGSFixedBrightestMag(1));
        assertEquals(18.0, prd.getGSMovingFaintestMag(2));
        // The bundled PRD holds exactly one region.
        assertEquals(1, prd.getNirissSusceptibilityRegions().size());
    }
}
