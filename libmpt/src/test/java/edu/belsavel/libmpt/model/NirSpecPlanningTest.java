/*
 * Plans a small synthetic catalog through an MptContext for each pointing mode and checks the
 * result the way a library caller would see it. makeCatalog fills the shared static model, sources
 * and catalog once. It must run before specification, which reads sources.get(4), and before any
 * lookup that hands back the catalog. Each planning test builds a PlannerSpecification for one
 * mode, wraps it in a ConcretePlanRule whose lookup answers the name "field" with the shared
 * catalog, and asks the context for a plan, which assertPlanned then checks. Other tests cover
 * heat-map files, cancellation, plan compatibility and how search strategies hand out equally
 * scored pointings.
 */
package edu.belsavel.libmpt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.libmpt.MptContext;
import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.catalogs.ThinSource;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.Request;
import edu.belsavel.libmpt.planner.rules.ConcretePlanRule;
import edu.belsavel.libmpt.planner.rules.TargetSetRule;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.libmpt.planner.specification.DebuggingSpecification;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.libmpt.planner.specification.SearchGridSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.libmpt.planner.specification.SlitSearchSpecification;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;
import edu.belsavel.libmpt.planner.strategy.FieldAssesmentStrategy;
import edu.belsavel.libmpt.planner.strategy.MsaSearchEngine;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.BiFunction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Plans a small catalog through MptContext in each pointing mode, as a library caller does.
 */
class NirSpecPlanningTest {

    /**
     * Sky centre used as the catalog reference pointing, the only fixed pointing, the search grid
     * centre and the scatter centre of the sources.
     */
    static final Coords CENTRE = new Coords(Angle.degrees(53.16), Angle.degrees(-27.78));
    static final Angle APA = Angle.degrees(45);

    /**
     * Shared with PlanJsonTest, which reads model and catalog after calling makeCatalog itself.
     */
    static NirSpecInstrumentModel model;
    static List<Source> sources = new ArrayList<>();
    static SourceCatalog catalog;

    @BeforeAll
    static void makeCatalog() {
        model = new NirSpecInstrumentModel();
        // One source on a stuck-closed shutter at the reference pointing, the rest around it.
        PointingAndOrient reference = new PointingAndOrient(model.msaModel(), APA, MsaCoords.fromCoords(CENTRE), Angle.degrees(90), NirSpecGratingFilter.G140M_F100LP.getFilter());
        // Source 1 takes its sky position from NirSpecInstrumentModelTest.centreOnSky for shutter
        // (1, 12, 40) at the reference pointing built just above.
        sources.add(new ThinSource(1, NirSpecInstrumentModelTest.centreOnSky(model, NirSpecShutterIndex.of(1, 12, 40), new MsaPoint(-40, -40), reference).getCoords()));
        // A fixed seed gives the same scatter on every run, so the plans and the heat maps they
        // produce are repeatable.
        Random random = new Random(1);
        for (int id = 2; id <= 30; id++) {
            // Each offset is (nextDouble - 0.5) times the span, so a value in [0, 1) becomes
            // [-0.5, 0.5). For RA, 0.05 degrees gives at most ±0.025, and for Dec, 0.045 gives
            // ±0.0225. Ids 2 to 30 add 29 sources to the one placed above.
            sources.add(new ThinSource(id, CENTRE.ra().inDegrees() + (random.nextDouble() - 0.5) * 0.05, CENTRE.dec().inDegrees() + (random.nextDouble() - 0.5) * 0.045));
        }
        // Name and uid are both "field", the value the candidate specification and the lookups
        // match. getSource answers null for an unknown id, and getCandidates returns a fresh
        // LinkedHashSet in list order on each call.
        catalog = new SourceCatalog() {
            public List<? extends Source> getSources() { return sources; }
            public Source getSource(int id) { return sources.stream().filter(s -> s.getId() == id).findFirst().orElse(null); }
            public Coords getReferencePointing() { return CENTRE; }
            public String getName() { return "field"; }
            public String getUid() { return "field"; }
            public Set<? extends Source> getCandidates() { return new LinkedHashSet<>(sources); }
        };
    }

    /**
     * Only the pointing mode varies between tests. The plan name is the mode's name, and every
     * other setting is shared.
     */
    static PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot> specification(PointingSpecification.PointingMode mode) {
        PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot> spec = new PlannerSpecification<>();
        spec.setPlanName(mode.name());
        spec.setPlanAngle(APA);
        spec.setCandidates(new CandidateSpecification("field", "field", null, null));
        spec.setSlitSpecification(new SlitletSpecification<>(NirSpecSlitlet.THREE_SHUTTER, NirSpecSweetSpot.UNCONSTRAINED));
        // The 3 passed here goes with the three exposures per configuration that assertPlanned
        // expects.
        spec.setPointingSpecification(new PointingSpecification(mode, 3, true, PointingSpecification.DitherType.NONE,
                List.of(), List.of(CENTRE), false, null, false, null));
        spec.setGratingSpecification(new GratingSpecification(false, List.of(NirSpecGratingFilter.G140M_F100LP), null));
        spec.setSearchGridSpecification(new SearchGridSpecification(3.0, CENTRE, 6.0, 6.0));
        // Ids start at 1 in list index 0, so sources.get(4) is the source with id 5, which is the
        // id paired with the fixed slit NRS_S200A1.
        spec.setSlitSearchSpecification(new SlitSearchSpecification(List.of(
                new SlitSearchSpecification.SlitSourcePair(5, sources.get(4).position(), "NRS_S200A1"))));
        spec.setSearchParameters(new SearchParametersSpecification(false, false, null, null, null, 2, false, false));
        return spec;
    }

    /**
     * Guide stars are disabled, and both predicates answer true, so no request or shutter is
     * filtered out by them. The lookup decides whether the rule finds its catalog.
     */
    static ConcretePlanRule rule(PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot> spec, String heatMapDirectory,
            BiFunction<String, String, Optional<SourceCatalog>> lookup) {
        return new ConcretePlanRule(model, spec, new DebuggingSpecification(heatMapDirectory),
                GuideStarService.DISABLED, null, null, (request, primary) -> true, (shutter, request, strict) -> true, lookup);
    }

    /**
     * The lookup answers only the name "field" with the shared catalog and answers every other
     * name with an empty Optional. The result of generatePlan is unwrapped with get, which yields
     * the plan or an empty Optional.
     */
    static Optional<Plan> plan(PointingSpecification.PointingMode mode, String heatMapDirectory, ProgressReporter reporter, MptContext context) throws Exception {
        ConcretePlanRule rule = rule(specification(mode), heatMapDirectory,
                (catalogName, name) -> "field".equals(name) ? Optional.of(catalog) : Optional.empty());
        return context.generatePlan(rule, reporter).get();
    }

    /** A plan with configurations of three nods each, stats, no errors, and stuck-closed shutters left closed. */
    static Plan assertPlanned(Optional<Plan> result) {
        // An empty result fails the test here, before any other check.
        Plan plan = result.orElseThrow();
        assertFalse(plan.getConfigs().isEmpty());
        assertFalse(plan.getStats().isEmpty());
        assertTrue(plan.getErrors().isEmpty());
        // With four configurations there must be twelve exposures.
        assertEquals(3 * plan.getConfigs().size(), plan.getExposures().size());
        Set<NirSpecShutterIndex> stuckClosed = model.msaModel().failedClosedShutters();
        // Without at least one stuck-closed shutter, the loop below would check nothing.
        assertFalse(stuckClosed.isEmpty());
        for (PlannedConfiguration config : plan.getConfigs()) {
            stuckClosed.forEach(shutter -> assertEquals(ShutterState.STUCK_CLOSED, config.getShutterConfig().getShutterState(shutter)));
        }
        return plan;
    }

    @Test
    void gridSearchPlansTheCatalog() throws Exception {
        MptContext context = MptContext.newContext(model);
        Plan plan = assertPlanned(plan(PointingSpecification.PointingMode.GRID_SEARCH, null, new Reporter(false), context));
        // The context keeps each plan it generates, so exactly this one plan must be recorded.
        assertEquals(Set.of(plan), context.getPlans());
        assertTrue(plan.getDescription().contains("Grid Search"));
    }

    @Test
    void fixedPointingPlansAtTheFixedPointing() throws Exception {
        Plan plan = assertPlanned(plan(PointingSpecification.PointingMode.FIXED_POINTING, null, new Reporter(false), MptContext.newContext(model)));
        for (PlannedConfiguration config : plan.getConfigs()) {
            // Only at least one exposure per configuration has to sit within 1e-6 of the fixed
            // pointing, because anyMatch is used.
            assertTrue(config.getExposures().stream().map(PlannedExposure::getPointingAndOrient)
                    .anyMatch(p -> p.getPointing().distanceTo(MsaCoords.fromCoords(CENTRE)) < 1e-6));
        }
    }

    @Test
    void mosFsPlacesTheSlitSourceOnTheFixedSlit() throws Exception {
        Plan plan = assertPlanned(plan(PointingSpecification.PointingMode.MOS_FS, null, new Reporter(false), MptContext.newContext(model)));
        // Every configuration must carry Info; orElseThrow fails on one without it. Its fixed slit
        // must be the aperture named in the slit search specification.
        assertTrue(plan.getConfigs().stream().allMatch(c -> c.getInfo().orElseThrow().fixedSlit().name().equals("NRS_S200A1")));
    }

    @Test
    void heatMapsAreWrittenAsFitsPngAndCsv() throws Exception {
        // The directory lies under target and may already exist from an earlier run;
        // createDirectories does not fail in that case.
        Path directory = Files.createDirectories(Path.of("target", "heatmaps"));
        assertPlanned(plan(PointingSpecification.PointingMode.MOS_FS, directory.toString(), new Reporter(false), MptContext.newContext(model)));
        for (String suffix : List.of(".fits", ".png", ".csv")) {
            // The suffix is passed as the assertion message, so a failure names the missing
            // format.
            assertTrue(Files.size(directory.resolve("coarsecr0" + suffix)) > 0, suffix);
        }
        assertTrue(Files.readAllLines(directory.resolve("coarsecr0.csv")).get(0).startsWith("RA,Dec,dStep,sStep,Count"));
        // An even number of steps puts the grid centre left of the middle: steps -2..1 on a 4-wide grid.
        PointingAndOrient pointing = new PointingAndOrient(model.msaModel(), APA, MsaCoords.fromCoords(CENTRE), Angle.degrees(90), NirSpecGratingFilter.G140M_F100LP.getFilter());
        // Dispersion step -2 and spatial step 1 are the two ends of a four-step axis, so the
        // single entry, with count 7, lands on the grid's edge cells.
        pointing.setDispStep(-2);
        pointing.setSpatStep(1);
        assertTrue(FieldAssesmentStrategy.saveHeatMapAsFits(List.of(new FieldAssesmentStrategy.HeatMapEntry(pointing, List.of(), 7)),
                4, 4, directory.toString(), "even"));
        assertTrue(new File(directory.toFile(), "even.fits").length() > 0);
    }

    @Test
    void cancelledBeforeTheSearchGivesNoPlan() throws Exception {
        MptContext context = MptContext.newContext(model);
        // Reporter(true) reports cancellation from the start, so the search ends with an empty
        // result and the context records nothing.
        assertTrue(plan(PointingSpecification.PointingMode.GRID_SEARCH, null, new Reporter(true), context).isEmpty());
        assertTrue(context.getPlans().isEmpty());
    }

    @Test
    void rulesAndPlansWithoutAFoundOrSetCatalogStillAnswer() {
        // One lookup always finds the catalog and the other never does. The rule without a catalog
        // still answers, with nulls instead of throwing.
        ConcretePlanRule found = rule(specification(PointingSpecification.PointingMode.GRID_SEARCH), null, (c, name) -> Optional.of(catalog));
        ConcretePlanRule missing = rule(specification(PointingSpecification.PointingMode.GRID_SEARCH), null, (c, name) -> Optional.empty());
        assertNull(missing.getReferencePointing());
        assertNull(missing.getOrientSpecification());

        Plan first = new Plan();
        first.setPlanRule(found);
        Plan second = new Plan();
        second.setPlanRule(found);
        Plan other = new Plan();
        other.setPlanRule(missing);
        // Two plans built on the same rule are compatible, while a plan on the rule without a
        // catalog is not compatible with them.
        assertTrue(Plan.arePlansCompatible(first, second));
        assertFalse(Plan.arePlansCompatible(first, other));
    }

    @Test
    void pointingsOfEqualScoreAreAllHandedOut() {
        // The one request lies outside every pointing, so all pointings score zero.
        List<Request> requests = List.of(new Request(new ThinSource(99, CENTRE.ra().inDegrees() + 1, CENTRE.dec().inDegrees()), catalog, new TargetSetRule(), 0));
        ConcretePlanRule grid = rule(specification(PointingSpecification.PointingMode.GRID_SEARCH), null, (c, name) -> Optional.of(catalog));
        // The strategy is given the rule's step size so that it walks the same grid whose
        // pointings are counted below.
        FieldAssesmentStrategy gridStrategy = (FieldAssesmentStrategy) MsaSearchEngine.createStrategy(model, "grid");
        gridStrategy.setSearchStepSize(grid.getSearchStepSize());
        // The expected count is xSteps times ySteps for the rule's search area. Asking for exactly
        // that many pointings and receiving that many distinct ones shows that tied scores do not
        // repeat one pointing.
        int gridPointings = grid.getSearchArea().getXSteps(grid.getSearchStepSize()) * grid.getSearchArea().getYSteps(grid.getSearchStepSize());
        assertEquals(gridPointings, handedOut(gridStrategy, grid, requests, gridPointings).size());

        PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot> twoPointings = specification(PointingSpecification.PointingMode.FIXED_POINTING);
        twoPointings.setPointingSpecification(new PointingSpecification(PointingSpecification.PointingMode.FIXED_POINTING, 3, true,
                PointingSpecification.DitherType.NONE, List.of(), List.of(CENTRE, sources.get(4).position()), false, null, false, null));
        ConcretePlanRule fixed = rule(twoPointings, null, (c, name) -> Optional.of(catalog));
        // Two fixed pointings with equal zero scores must both come out within two calls.
        assertEquals(2, handedOut(MsaSearchEngine.createFixedPointingStrategy(model, "fixed"), fixed, requests, 2).size());
    }

    /** The distinct pointings among the first calls of generatePointing, which refills its queue when it runs dry. */
    private static Set<List<Double>> handedOut(FieldAssesmentStrategy strategy, ConcretePlanRule rule, List<Request> requests, int calls) {
        // Pointings are reduced to [ra, dec] lists in degrees so that equal coordinates collapse
        // in the set, while insertion order is kept.
        Set<List<Double>> pointings = new LinkedHashSet<>();
        for (int call = 0; call < calls; call++) {
            PointingAndOrient pointing = strategy.generatePointing(rule, requests, new Reporter(false), "t");
            pointings.add(List.of(pointing.getRa().inDegrees(), pointing.getDec().inDegrees()));
        }
        return pointings;
    }

    /** A reporter without a view, cancelled from the start or never. */
    record Reporter(boolean isCanceled) implements ProgressReporter {
        public void next() {}
        public void next(int op) {}
        public void done() {}
        public ProgressReporter newReporter(String message, int index, double weight) { return this; }
        public void setMessage(String message) {}
        public void showMessageDialog(String message) {}
    }
}
