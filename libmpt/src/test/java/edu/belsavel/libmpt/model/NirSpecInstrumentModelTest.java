package edu.belsavel.libmpt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules of the NIRSpec model that planning rests on.
 */
class NirSpecInstrumentModelTest {

    static NirSpecInstrumentModel model;
    static PointingAndOrient pointing;

    @BeforeAll
    static void setUp() {
        model = new NirSpecInstrumentModel();
        pointing = new PointingAndOrient(model.msaModel(), Angle.degrees(30), MsaCoords.fromCoords(new Coords(Angle.degrees(150), Angle.degrees(2))),
                Angle.degrees(90), NirSpecGratingFilter.PRISM_CLEAR.getFilter());
    }

    /** One shutter pitch along each axis in the MSA frame, from the pointing that moves the targets by one shutter. */
    static MsaPoint pitch(NirSpecInstrumentModel aModel, PointingAndOrient aPointing) {
        NirSpecMsaModel msa = aModel.msaModel();
        return msa.skyToMsa(msa.getPointingForShutterOffset(aModel.shutterOffsetOf(-1, -1), aPointing), aPointing).orElseThrow();
    }

    /**
     * The sky position of a shutter's centre, placed through the model's public transforms: whole
     * pitches from the shutter under a point of its quadrant, then the middle of the opening between
     * the edges where the shutter ends along each axis.
     */
    static MsaCoords centreOnSky(NirSpecInstrumentModel aModel, NirSpecShutterIndex aShutter, MsaPoint aPointInQuadrant,
            PointingAndOrient aPointing) {
        NirSpecMsaModel msa = aModel.msaModel();
        MsaPoint pitch = pitch(aModel, aPointing);
        NirSpecShutterIndex start = msa.findShutterForPoint(aPointInQuadrant).orElseThrow();
        double[] step = {pitch.getDispersion(), pitch.getSpatial()};
        double[] centre = {aPointInQuadrant.getDispersion() + (aShutter.dispersion() - start.dispersion()) * step[0],
                aPointInQuadrant.getSpatial() + (aShutter.spatial() - start.spatial()) * step[1]};
        for (int axis = 0; axis < 2; axis++) {
            double[] edges = new double[2];
            for (int side = 0; side < 2; side++) {
                double in = 0, out = (2 * side - 1) * step[axis];
                for (int i = 0; i < 40; i++) {
                    double middle = (in + out) / 2;
                    double[] at = centre.clone();
                    at[axis] += middle;
                    if (msa.findShutterForPoint(new MsaPoint(at[0], at[1])).filter(aShutter::equals).isPresent()) {
                        in = middle;
                    } else {
                        out = middle;
                    }
                }
                edges[side] = in;
            }
            centre[axis] += (edges[0] + edges[1]) / 2;
        }
        return msa.msaToSky(new MsaPoint(centre[0], centre[1]), aPointing);
    }

    @Test
    void skyToMsaToSkyRoundTrip() {
        NirSpecMsaModel msa = model.msaModel();
        NirSpecShutterIndex shutter = NirSpecShutterIndex.of(3, 100, 50);
        MsaCoords sky = centreOnSky(model, shutter, new MsaPoint(40, -40), pointing);
        assertSame(shutter, msa.skyToShutterLocation(sky, pointing).orElseThrow());
        MsaPoint centre = msa.skyToMsa(sky, pointing).orElseThrow();
        assertEquals(0, sky.distanceTo(msa.msaToSky(centre, pointing)), 1e-6);
        assertTrue(msa.isSourceInSweetSpot(sky, pointing, NirSpecSweetSpot.TIGHTLY_CONSTRAINED.getMargin()));
        // Half a pitch along dispersion is on the bar; the middle of the MSA is in the gap between quadrants.
        MsaPoint bar = new MsaPoint(centre.getDispersion() + pitch(model, pointing).getDispersion() / 2, centre.getSpatial());
        assertTrue(msa.findShutterForPoint(bar).isEmpty());
        assertTrue(msa.findShutterForPoint(MsaPoint.ORIGIN).isEmpty());
        // A pointing offset by one shutter moves the source into the next shutter.
        PointingAndOrient moved = pointing.translatedTo(msa, msa.getPointingForShutterOffset(model.shutterOffsetOf(0, 1), pointing));
        assertSame(shutter.offset(model.shutterOffsetOf(0, 1)), msa.skyToShutterLocation(sky, moved).orElseThrow());
        assertEquals(30, msa.v3paToApa(msa.apaToV3pa(Angle.degrees(30))).inDegrees(), 1e-9);
    }

    @Test
    void stuckClosedShutterIsNeverOpened() {
        Configuration.ModifiableConfiguration config = model.makeConfiguration(null);
        NirSpecShutterIndex stuck = NirSpecShutterIndex.of(1, 12, 40);
        assertEquals(ShutterState.STUCK_CLOSED, config.getShutterState(stuck));
        assertFalse(model.makeMaskForConfiguration(config, model.makeShutterConflictModel(null)).isAvailable(stuck));
        config.setShutterState(stuck, ShutterState.OPEN);
        assertFalse(config.getShutterState(stuck).isOpen());
        assertTrue(config.getConflicts().contains(stuck));
    }

    @Test
    void conflictingShuttersAreMasked() {
        Configuration current = model.makeConfiguration(null);
        NirSpecShutterIndex open = NirSpecShutterIndex.of(1, 100, 50);
        // One source per row: every shutter of the row, in quadrants 1 and 3, conflicts.
        Mask perRow = model.makeMaskForConfiguration(current, model.makeShutterConflictModel(null));
        Mask before = perRow.copy();
        perRow.maskConflictingShutters(open);
        assertFalse(perRow.isAvailable(open));
        assertFalse(perRow.isAvailable(NirSpecShutterIndex.of(3, 300, 50)));
        assertTrue(perRow.isAvailable(NirSpecShutterIndex.of(1, 100, 51)));
        assertTrue(before.isAvailable(NirSpecShutterIndex.of(3, 300, 50)));
        // The prism multiplexes: shutters at least the PRD's separation apart share a row.
        PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot> prism = new PlannerSpecification<>();
        prism.setGratingSpecification(new GratingSpecification(false, List.of(NirSpecGratingFilter.PRISM_CLEAR), null));
        Mask multiplexed = model.makeMaskForConfiguration(current, model.makeShutterConflictModel(prism));
        multiplexed.maskConflictingShutters(open);
        int separation = NirSpecGratingFilter.PRISM_CLEAR.getMultiplexingMinimum();
        assertFalse(multiplexed.isAvailable(NirSpecShutterIndex.of(1, 100 + separation - 1, 50)));
        assertTrue(multiplexed.isAvailable(NirSpecShutterIndex.of(1, 100 + separation, 50)));
        assertTrue(multiplexed.isAvailable(NirSpecShutterIndex.of(3, 100, 50)));
        // With quadrants 1 and 3 mapped onto one spectral range, their spectra overlap column for column.
        MsaShutterOffsetMap sameRange = new MsaShutterOffsetMap();
        sameRange.setQuadrantOffsets(new double[]{0, 0, 0, 0});
        prism.setSearchParameters(new SearchParametersSpecification(false, false, null, 0.5, sameRange, null, false, false));
        Mask overlapping = model.makeMaskForConfiguration(current, model.makeShutterConflictModel(prism));
        overlapping.maskConflictingShutters(open);
        assertFalse(overlapping.isAvailable(NirSpecShutterIndex.of(3, 100, 50)));
        assertTrue(overlapping.isAvailable(NirSpecShutterIndex.of(3, 101, 50)));
        // A stuck-open shutter masks its row unless stuck-open shutters are ignored.
        assertFalse(before.isAvailable(NirSpecShutterIndex.of(1, 10, 85)));
        PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot> ignoring = new PlannerSpecification<>();
        ignoring.setSearchParameters(new SearchParametersSpecification(false, false, null, null, null, null, true, false));
        assertTrue(model.makeMaskForConfiguration(current, model.makeShutterConflictModel(ignoring)).isAvailable(NirSpecShutterIndex.of(1, 10, 85)));
        // Applying a mask adds its unavailable shutters; null changes nothing.
        before.applyMask(null);
        assertTrue(before.isAvailable(NirSpecShutterIndex.of(3, 300, 50)));
        before.applyMask(perRow);
        assertFalse(before.isAvailable(NirSpecShutterIndex.of(3, 300, 50)));
    }
}
