/*
 * Writes a planned MOS_FS plan to JSON with PlanIO, reads it back, and compares reduced summaries
 * of both plans. It relies on NirSpecPlanningTest's static model and catalog, which makeCatalog
 * fills before any test runs. The summaries keep names, configuration versions, fixed slits, open
 * shutters, exposure setups, rounded pointings and angles, target ids and stats, so that a round
 * trip can be compared with plain equality. A truncated document must raise an IOException.
 */
package edu.belsavel.libmpt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.libmpt.MptContext;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.io.plan.PlanIO;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.planner.Stat;
import edu.belsavel.libmpt.planner.specification.PointingSpecification.PointingMode;
import edu.belsavel.util.coords.Coords;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plans written by PlanIO and read back with the NIRSpec model and the planning test's catalog.
 */
class PlanJsonTest {

    @BeforeAll
    static void makeCatalog() {
        NirSpecPlanningTest.makeCatalog();
    }

    private static Plan read(InputStream stream) throws IOException {
        // The catalog list lets the importer resolve sources, and the four model classes tell it
        // which types to build for offsets, grating filters, slitlets and sweet spots.
        return PlanIO.importPlanJson(stream, NirSpecPlanningTest.model, List.of(NirSpecPlanningTest.catalog),
                NirSpecShutterOffset.class, NirSpecGratingFilter.class, NirSpecSlitlet.class, NirSpecSweetSpot.class);
    }

    @Test
    void writtenPlanReadsBackWithTheSameConfigurationsExposuresAndStats(@TempDir File folder) throws Exception {
        Plan plan = NirSpecPlanningTest.plan(PointingMode.MOS_FS, null, new NirSpecPlanningTest.Reporter(false),
                MptContext.newContext(NirSpecPlanningTest.model)).orElseThrow();
        File file = new File(folder, "plan.json");
        // The stream is closed by try-with-resources before importPlan reads the file back.
        try (OutputStream out = new FileOutputStream(file)) {
            PlanIO.exportPlanJson(plan, out);
        }
        Plan read = PlanIO.importPlan(file, NirSpecPlanningTest.model, List.of(NirSpecPlanningTest.catalog),
                NirSpecShutterOffset.class, NirSpecGratingFilter.class, NirSpecSlitlet.class, NirSpecSweetSpot.class);

        assertEquals(plan.getName(), read.getName());
        assertEquals(plan.getApa(), read.getApa());
        assertEquals(summary(plan), summary(read));
        assertEquals(stats(plan), stats(read));
        assertEquals(plan.getPlannerSpecification().getPlanName(), read.getPlannerSpecification().getPlanName());
    }

    @Test
    void malformedPlanIsThrown() {
        // The array is opened and never closed, so parsing cannot finish.
        assertThrows(IOException.class, () -> read(new ByteArrayInputStream("{\"configs\": [".getBytes(StandardCharsets.UTF_8))));
    }

    /** Per configuration its name, version, fixed slit, open shutters and exposures with their target sets. */
    private static List<Object> summary(Plan plan) {
        List<Object> summary = new ArrayList<>();
        for (PlannedConfiguration config : plan.getConfigs()) {
            summary.add(List.of(config.getName(), config.getConfig().getVersionOfInitialState(),
                    config.getInfo().map(Configuration.Info::fixedSlit).map(slit -> slit.slit().AperName + " " + slit.sourceId()).orElse("")));
            // Open shutters are listed in the order model.locations() yields them, which is the
            // same order for both plans.
            summary.add(NirSpecPlanningTest.model.locations()
                    .filter(shutter -> config.getShutterConfig().getShutterState(shutter) == ShutterState.OPEN).toList());
            for (PlannedExposure exposure : config.getExposures()) {
                Coords pointing = exposure.getPointingAndOrient().getPointing().getCoords();
                summary.add(List.of(exposure.getName(), exposure.getSetup().getGratingFilter(), exposure.getSetup().getMsaSlitlet(),
                        Math.round(pointing.ra().inDegrees() * 1e9), Math.round(pointing.dec().inDegrees() * 1e9),
                        Math.round(exposure.getV3Pa().inDegrees() * 1e6), Math.round(exposure.getTheta().inDegrees() * 1e6),
                        exposure.getTargetSet().stream().map(Source::getId).sorted().toList()));
            }
        }
        return summary;
    }

    private static List<List<Object>> stats(Plan plan) {
        // Stats are sorted by name so that their order in either plan does not matter. The score
        // is compared as its String form.
        return plan.getStats().stream().sorted(Comparator.comparing(Stat::getName))
                .map(s -> List.<Object>of(s.getName(), s.getNumberOfConfigurations(), s.getNumberOfTargets(), String.valueOf(s.getScore()),
                        s.getDuration(), s.getTotalDuration()))
                .toList();
    }
}
