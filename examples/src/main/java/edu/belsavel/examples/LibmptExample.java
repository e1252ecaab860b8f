/*
 * Builds a 25-source catalog around one centre, describes a grid-search plan for it, runs the
 * planner and checks that the result survives a JSON round trip. The anonymous SourceCatalog
 * serves the same source list to every getter, and the rule's catalog lookup hands that catalog
 * back by name. The plan comes from MptContext.generatePlan on its shared pool. It is printed,
 * exported with PlanIO to a file and imported again against the same model and catalog before the
 * counts are printed.
 */
package edu.belsavel.examples;

import edu.belsavel.libmpt.MptContext;
import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.catalogs.ThinSource;
import edu.belsavel.libmpt.model.NirSpecGratingFilter;
import edu.belsavel.libmpt.io.plan.PlanIO;
import edu.belsavel.libmpt.model.NirSpecInstrumentModel;
import edu.belsavel.libmpt.model.NirSpecShutterOffset;
import edu.belsavel.libmpt.model.NirSpecSlitlet;
import edu.belsavel.libmpt.model.NirSpecSweetSpot;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.planner.rules.ConcretePlanRule;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.libmpt.planner.specification.DebuggingSpecification;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.libmpt.planner.specification.SearchGridSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

/**
 * Plans NIRSpec MSA configurations for a small catalog in a grid search and prints the plan.
 */
public class LibmptExample {

  public static void main(String[] args) throws Exception {
    Coords centre = new Coords(Angle.degrees(53.16), Angle.degrees(-27.78));
    List<Source> sources = new ArrayList<>();
    // The fixed seed 7 gives the same 25 positions on every run.
    Random random = new Random(7);
    for (int id = 1; id <= 25; id++) {
      // Each offset is (nextDouble - 0.5) times a span, so RA stays within ±0.025° of 53.16 and
      // Dec within ±0.0225° of -27.78; a draw of 0.9 gives RA 53.16 + 0.4 × 0.05 = 53.18.
      sources.add(new ThinSource(id, 53.16 + (random.nextDouble() - 0.5) * 0.05, -27.78 + (random.nextDouble() - 0.5) * 0.045));
    }
    SourceCatalog catalog = new SourceCatalog() {
      public List<? extends Source> getSources() { return sources; }
      // A linear scan of the list; an unknown id yields null.
      public Source getSource(int id) { return sources.stream().filter(s -> s.getId() == id).findFirst().orElse(null); }
      public Coords getReferencePointing() { return centre; }
      public String getName() { return "example field"; }
      public String getUid() { return "example field"; }
      // Each call returns a new set copied from the list, in list order.
      public Set<? extends Source> getCandidates() { return new LinkedHashSet<>(sources); }
    };

    PlannerSpecification<NirSpecSlitlet, NirSpecSweetSpot> spec = new PlannerSpecification<>();
    spec.setPlanName("Example plan");
    spec.setPlanAngle(Angle.degrees(45));
    // The catalog's name fills both name arguments, and the lookup lambda passed to the rule
    // answers with this catalog only when asked for that same name.
    spec.setCandidates(new CandidateSpecification(catalog.getName(), catalog.getName(), null, null));
    spec.setSlitSpecification(new SlitletSpecification<>(NirSpecSlitlet.THREE_SHUTTER, NirSpecSweetSpot.MIDPOINT));
    spec.setPointingSpecification(new PointingSpecification(PointingSpecification.PointingMode.GRID_SEARCH, 3, true,
        PointingSpecification.DitherType.NONE, List.of(), List.of(), false, null, false, null));
    spec.setGratingSpecification(new GratingSpecification(false, List.of(NirSpecGratingFilter.G235M_F170LP), null));
    spec.setSearchGridSpecification(new SearchGridSpecification(3.0, centre, 6.0, 6.0));
    spec.setSearchParameters(new SearchParametersSpecification(false, false, null, null, null, 2, false, false));

    NirSpecInstrumentModel model = new NirSpecInstrumentModel();
    // Both predicate lambdas answer true for every input.
    ConcretePlanRule rule = new ConcretePlanRule(model, spec, new DebuggingSpecification(null), GuideStarService.DISABLED,
        null, null, (request, primary) -> true, (shutter, request, strict) -> true,
        (catalogName, name) -> catalog.getName().equals(name) ? Optional.of(catalog) : Optional.empty());

    // get blocks until the pooled task ends and throws if it failed; orElseThrow throws when the
    // result is empty.
    Plan plan = MptContext.newContext(model).generatePlan(rule, new ProgressReporter() {
      public void next() {}
      public void next(int op) {}
      public void done() {}
      // Never reporting a cancel keeps generatePlan from returning the empty result it gives for
      // an early cancel.
      public boolean isCanceled() { return false; }
      // Sub-reporters are this same object, so their messages also go to standard output.
      public ProgressReporter newReporter(String message, int index, double weight) { return this; }
      public void setMessage(String message) { System.out.println(message); }
      public void showMessageDialog(String message) { System.out.println(message); }
    }).get().orElseThrow();

    System.out.println(plan.getDescription());
    System.out.println(plan.getPointingInfo());

    // Save the plan as JSON (to the file named on the command line, else a temporary one) and read it back.
    File file = args.length > 0 ? new File(args[0]) : File.createTempFile("example-plan", ".json");
    try (OutputStream out = new FileOutputStream(file)) {
      PlanIO.exportPlanJson(plan, out);
    }
    Plan read = PlanIO.importPlan(file, model, List.of(catalog),
        NirSpecShutterOffset.class, NirSpecGratingFilter.class, NirSpecSlitlet.class, NirSpecSweetSpot.class);
    System.out.println("Wrote " + file + " and read back " + read.getConfigs().size() + " configurations, "
        + read.getExposures().size() + " exposures and " + read.getTargetSet().size() + " targets");
    // The planner's thread pools are not daemon threads.
    System.exit(0);
  }
}
