/*
 * Round-trips planner specifications through JSON. PlannerSpecificationSerializer writes a
 * populated specification to a byte stream. PlannerSpecificationDeserializer then reads it back,
 * using the NIRSpec classes it is given to build the generic parts. The read helper returns an
 * Either whose left holds the specification and whose right holds the failure. The tests cover an
 * equal read-back, older field names mapped to newer ones, and unreadable input ending up on the
 * error side.
 */
package edu.belsavel.libmpt.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.utilities.Either;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.io.planner.specification.PlannerSpecificationDeserializer;
import edu.belsavel.libmpt.io.planner.specification.PlannerSpecificationSerializer;
import edu.belsavel.libmpt.model.NirSpecGratingFilter;
import edu.belsavel.libmpt.model.NirSpecShutterOffset;
import edu.belsavel.libmpt.model.NirSpecSlitlet;
import edu.belsavel.libmpt.model.NirSpecSweetSpot;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.MaskingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.libmpt.planner.specification.PointingSpecification.DitherType;
import edu.belsavel.libmpt.planner.specification.PointingSpecification.PointingMode;
import edu.belsavel.libmpt.planner.specification.SearchGridSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.libmpt.planner.specification.SlitSearchSpecification;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;
import edu.belsavel.libmpt.planner.specification.WavelengthRangeSpecification;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class PlannerSpecificationJsonTest {

    /**
     * One centre serves as a fixed pointing, the search grid centre and a slit-source position, so
     * a single value is checked in several sections.
     */
    private static final Coords CENTER = new Coords(Angle.degrees(53.16), Angle.degrees(-27.78));

    private static Either<PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot>, Exception> read(String json) {
        // The four classes tell the deserializer which concrete types to build for shutter
        // offsets, grating filters, slitlets and sweet spots. The specification is generic over
        // the last two.
        return new PlannerSpecificationDeserializer<>(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)),
                NirSpecShutterOffset.class, NirSpecGratingFilter.class, NirSpecSlitlet.class, NirSpecSweetSpot.class)
                .plannerSpecification();
    }

    @Test
    void writtenSpecificationReadsBackEqual() {
        // Every section below is set, so the whole-object comparison at the end covers them.
        PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot> spec = new PlannerSpecification<>();
        spec.setPlanName("deep field");
        spec.setPlanAngle(Angle.degrees(42.5));
        spec.setTheta(Angle.degrees(1.0));
        spec.setCandidates(new CandidateSpecification("catalog", "primaries", "fillers", null));
        spec.setMaskingSpecification(new MaskingSpecification(true, false, true, false, true, false));
        spec.setWavelengthRangeSpecification(new WavelengthRangeSpecification(true, false, false, true, false, false, true, false, false, true));
        spec.setSlitSpecification(new SlitletSpecification<>(NirSpecSlitlet.THREE_SHUTTER, NirSpecSweetSpot.MIDPOINT));
        // The single fixed dither offset (2, -1) is checked again on its own after reading.
        spec.setPointingSpecification(new PointingSpecification(PointingMode.GRID_SEARCH, 3, true, DitherType.FIXED,
                List.of(new NirSpecShutterOffset(2, -1)), List.of(CENTER), true, 2, false, null));
        spec.setGratingSpecification(new GratingSpecification(true, List.<GratingFilter>of(NirSpecGratingFilter.G140M_F100LP), 4));
        spec.setSearchGridSpecification(new SearchGridSpecification(0.5, CENTER, 10.0, 20.0));
        spec.setSlitSearchSpecification(new SlitSearchSpecification(List.of(new SlitSearchSpecification.SlitSourcePair(7, CENTER, "S200A1"))));
        spec.setSearchParameters(new SearchParametersSpecification(true, false, 5, 0.25, new MsaShutterOffsetMap(), 3, true, false));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The serializer reports success as a boolean, which must be true before the bytes are
        // read back.
        assertTrue(new PlannerSpecificationSerializer(spec).plannerSpecification(out));
        // On failure the left side would be null, as the last test shows, so the asserts below
        // would then fail with a NullPointerException.
        PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot> read = read(out.toString(StandardCharsets.UTF_8)).getLeft();

        // The slitlet and slit search sections compare by identity, so their contents are checked
        // here; theta is write-only.
        assertEquals(NirSpecSlitlet.THREE_SHUTTER, read.getSlitSpecification().getSlitlet());
        assertEquals(NirSpecSweetSpot.MIDPOINT, read.getSlitSpecification().getSweetSpot());
        SlitSearchSpecification.SlitSourcePair pair = read.getSlitSearchSpecification().getSlitSourcePairs().get(0);
        assertEquals(List.of(7, CENTER, "S200A1"), List.of(pair.getSourceId(), pair.getCoords(), pair.getSlit()));
        // Theta was written as 1 degree but reads back empty.
        assertTrue(read.getTheta().isEmpty());
        // Putting the original section objects into the read copy keeps the identity comparison
        // from failing, so the equality check below tests only the other sections.
        read.setSlitSpecification(spec.getSlitSpecification());
        read.setSlitSearchSpecification(spec.getSlitSearchSpecification());
        assertEquals(spec, read);
        // The offset comes back equal to a NirSpecShutterOffset(2, -1), which shows the offset
        // class passed to the deserializer is the one built.
        assertEquals(List.of(new NirSpecShutterOffset(2, -1)), read.getPointingSpecification().getFixedDitherOffsets());
    }

    @Test
    void legacyPointingFieldsReadUnderTheirNewNames() {
        // This JSON has no pointing mode and uses the old names partiallyCompletedSources and
        // minimumDitherPoints. It reads as GRID_SEARCH, with partially completed primaries true
        // and a minimum of 3 primary dither points.
        PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot> grid = read(
                "{\"planName\":\"old\",\"pointingSpecification\":{\"numberOfNods\":1,\"fixedDitherOffsets\":[],\"fixedPointings\":[],"
                        + "\"partiallyCompletedSources\":true,\"minimumDitherPoints\":3}}").getLeft();
        PointingSpecification pointing = grid.getPointingSpecification();
        assertEquals(PointingMode.GRID_SEARCH, pointing.getPointingMode());
        assertTrue(pointing.isPartiallyCompletedPrimaries());
        assertEquals(3, pointing.getMinPrimaryDitherPoints());

        // A top-level mosFsMode of true, with no pointing mode given, yields MOS_FS.
        PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot> mosFs = read(
                "{\"mosFsMode\":true,\"pointingSpecification\":{\"fixedDitherOffsets\":[],\"fixedPointings\":[]}}").getLeft();
        assertEquals(PointingMode.MOS_FS, mosFs.getPointingSpecification().getPointingMode());
    }

    @Test
    void unreadableInputIsTheErrorSide() {
        // The JSON stops after "planName":, so parsing fails. The left side is null and the right
        // side holds an IOException.
        Either<PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot>, Exception> result = read("{\"planName\": ");
        assertNull(result.getLeft());
        assertInstanceOf(java.io.IOException.class, result.getRight());
    }
}
