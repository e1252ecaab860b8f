/*
 * Renders a PlannerSpecification's description into a TabularReportBuilder and checks which rows
 * appear for each pointing mode. describe fixes every other setting, so only the pointing
 * specification changes between tests. rows flattens the padded columns to "label | value" lines
 * so that the assertions do not depend on column widths. The last tests check that missing values
 * print as None and that pointing specifications differing only in mode are unequal.
 */
package edu.belsavel.libmpt.planner.specification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.libmpt.planner.specification.PointingSpecification.DitherType;
import edu.belsavel.libmpt.planner.specification.PointingSpecification.PointingMode;
import edu.belsavel.libmpt.planner.specification.SlitSearchSpecification.SlitSourcePair;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.io.TabularReportBuilder;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PlannerSpecificationDescriptionTest {

    private static final Coords FIELD = new Coords(Angle.degrees(150.0), Angle.degrees(2.0));

    private static String describe(PointingSpecification pointing) {
        PlannerSpecification<MsaSlitlet, MsaSweetSpot> spec = new PlannerSpecification<>();
        spec.setPlanName("Deep field");
        spec.setPlanAngle(Angle.degrees(30.0));
        // Fillers are null and slit sources are an empty string; missingValuesAreDescribedAsNone
        // shows that both print as None.
        spec.setCandidates(new CandidateSpecification("Catalog", "Primaries", null, ""));
        spec.setPointingSpecification(pointing);
        spec.setSearchGridSpecification(new SearchGridSpecification(1.0, FIELD, 20.0, 30.0));
        spec.setSlitSearchSpecification(new SlitSearchSpecification(List.of(new SlitSourcePair(12, FIELD, "S200A1"))));
        TabularReportBuilder table = new TabularReportBuilder();
        spec.addDescription(table);
        return rows(table);
    }

    /** The report's rows as "label | value", whatever the column widths. */
    private static String rows(TabularReportBuilder table) {
        // Each line is stripped, and every run of two or more spaces becomes " | ", while single
        // spaces inside a value survive; for example, "Plan Name      Deep field" becomes "Plan
        // Name | Deep field".
        return table.toString().lines().map(line -> line.strip().replaceAll("\\s{2,}", " | "))
                .collect(Collectors.joining("\n"));
    }

    private static PointingSpecification pointing(PointingMode mode, boolean nod) {
        return new PointingSpecification(mode, 3, nod, DitherType.NONE, List.of(), List.of(FIELD), true, 2, false, null);
    }

    @Test
    void gridSearchReportsItsSearchAreaAndNoSlitSources() {
        String report = describe(pointing(PointingMode.GRID_SEARCH, true));

        assertTrue(report.contains("Plan Name"), report);
        // The width shown is 30.0, the last SearchGridSpecification argument given in describe.
        assertTrue(report.contains("Search Area Width | 30.0 Arcseconds"), report);
        assertTrue(report.contains("Number of Nods"), report);
        assertTrue(report.contains("Dither Type"), report);
        // Grid search leaves out both slit-source and fixed-pointing rows.
        assertFalse(report.contains("Source In Fixed Slit"), report);
        assertFalse(report.contains("Fixed Pointing |"), report);
    }

    @Test
    void mosFixedSlitReportsItsSlitSourcesAndNoSearchArea() {
        String report = describe(pointing(PointingMode.MOS_FS, false));

        // RA 150 degrees divided by 15 gives 10 hours, shown as 10 00 00.000, and Dec 2 degrees
        // shows as +02 00 00.00.
        assertTrue(report.contains("Source In Fixed Slit | Source 12 10 00 00.000 +02 00 00.00 in S200A1"), report);
        assertFalse(report.contains("Search Area"), report);
        // With nod set to false, no nod count row appears.
        assertFalse(report.contains("Number of Nods"), report);
    }

    @Test
    void fixedPointingsAreListedWithTheirPartialCompletion() {
        String report = describe(pointing(PointingMode.FIXED_POINTING, false));

        assertTrue(report.contains("Fixed Pointing | 10 00 00.000 +02 00 00.00"), report);
        assertTrue(report.contains("Partially Completed Primaries | Yes"), report);
        assertTrue(report.contains("Minimum Dither Points"), report);
        assertTrue(report.contains("Partially Completed Fillers | No"), report);
        assertFalse(report.contains("Search Area"), report);
        assertFalse(report.contains("Source In Fixed Slit"), report);
    }

    @Test
    void missingValuesAreDescribedAsNone() {
        TabularReportBuilder table = new TabularReportBuilder();
        new CandidateSpecification("Catalog", "Primaries", null, "").addDescription(table);

        // Fillers (null) and slit sources ("") both print as None, in the fixed row order shown.
        assertEquals("Catalog | Catalog\nPrimaries | Primaries\nFillers | None\nSlit Sources | None", rows(table));

        table = new TabularReportBuilder();
        new GratingSpecification(false, List.of(), null).addDescription(table);
        // A null transformation wavelength prints as None.
        assertTrue(rows(table).contains("Transformation Wavelength | None"), rows(table));
    }

    @Test
    void specificationsThatDifferOnlyInPointingModeAreNotEqual() {
        // Equality takes the pointing mode into account even when every other argument matches.
        assertNotEquals(pointing(PointingMode.GRID_SEARCH, true), pointing(PointingMode.FIXED_POINTING, true));
    }
}
