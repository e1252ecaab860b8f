/*
 * Turns a planner specification into the plan rule the search reads. The constructor resolves the
 * primary, filler and slit-source catalogs through the injected lookup function, builds the
 * shutter conflict model, and then makes one termination rule and one plan group holding a primary
 * target set and, when a filler catalog resolves, a filler target set. Most later methods read
 * values from the specification or hand wavelength checks to the two injected checkers. Stopping
 * is decided by an externally settable flag first, then by the termination rules.
 */
package edu.belsavel.libmpt.planner.rules;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.planner.Request;
import edu.belsavel.libmpt.planner.TimingInfo;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.libmpt.planner.specification.DebuggingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.libmpt.planner.strategy.MsaStrategyType;
import edu.belsavel.libmpt.planner.strategy.SearchArea;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

public class ConcretePlanRule implements PlanRule {

  /**
   * 10800 seconds is three hours; it becomes the time limit of the single termination rule.
   */
  public static final double MPT_TIMEOUT_SECONDS = 10800.0;

  private final InstrumentModel fModel;
  private final PlannerSpecification<? extends MsaSlitlet, ? extends MsaSweetSpot> fSpec;
  private final GuideStarService fGuideStarService;
  private final BiFunction<? super String, ? super String, Optional<SourceCatalog>> fCandidateSetLookup;

  private final SourceCatalog fPrimaries;
  private final MsaShutterConflictModel fConflictModel;
  private final Mask fPrimaryMask;
  private final Mask fFillerMask;
  private final WavelengthChecker fAreWavelengthsCompatibleWithGratingFilters;
  private final WavelengthAvailabilityChecker fCheckWavelengthAvailability;

  private final Set<TerminationRule> fTerminationRules;
  private final Set<PlanGroup> fGroups;
  private final SourceCatalog fFillers;
  private final SourceCatalog fSlitSources;
  private final String fSaveHeatmapDirectory;

  /**
   * Set from outside through setTerminateNow and checked before any termination rule, so it forces
   * shouldTerminate to return true regardless of timings.
   */
  private boolean fTerminateNow = false;

  public ConcretePlanRule(
      InstrumentModel model,
      PlannerSpecification<? extends MsaSlitlet, ? extends MsaSweetSpot> spec,
      DebuggingSpecification debuggingSpecification,
      GuideStarService guideStarService,
      Mask primaryMask,
      Mask fillerMask,
      WavelengthChecker areWavelengthsCompatibleWithGratingFilters,
      WavelengthAvailabilityChecker checkWavelengthAvailability,
      BiFunction<? super String, ? super String, Optional<SourceCatalog>> candidateSetLookup) {

    fModel = model;
    fSpec = spec;
    fGuideStarService = guideStarService;
    fCandidateSetLookup = candidateSetLookup;
    fSaveHeatmapDirectory = debuggingSpecification.getSaveHeatmapDirectory();

    final CandidateSpecification candidates = fSpec.getCandidates();

    // Each lookup gives null when the catalog is not found, so any of these three fields may be
    // null; getReferencePointing allows for a null primary catalog.
    fPrimaries = fCandidateSetLookup.apply(candidates.getCatalog(), candidates.getPrimaries()).orElse(null);
    fFillers = fCandidateSetLookup.apply(candidates.getCatalog(), candidates.getFillers()).orElse(null);
    fSlitSources = fCandidateSetLookup.apply(candidates.getCatalog(), candidates.getSlitSources()).orElse(null);

    fConflictModel = fModel.makeShutterConflictModel(fSpec);
    fPrimaryMask = primaryMask;
    fFillerMask = fillerMask;

    fAreWavelengthsCompatibleWithGratingFilters = areWavelengthsCompatibleWithGratingFilters;
    fCheckWavelengthAvailability = checkWavelengthAvailability;

    // createTerminationRules calls getStrategy, which returns FIELD_ASSESSMENT here, so the rule's
    // iteration limit ends up as 0.
    fTerminationRules = createTerminationRules(fSpec.getSearchParameters());
    // Must run last: createPlanGroups reads fPrimaries, the lookup function and the plan name from
    // fSpec, all assigned above.
    fGroups = createPlanGroups(fSpec);

  }

  @Override
  public boolean isMosFsMode() {
    // Compares against the specification's pointing mode each time rather than caching it.
    return fSpec.getPointingSpecification().getPointingMode() == PointingSpecification.PointingMode.MOS_FS;
  }

  @Override
  public boolean isFixedPointingMode() {
    return fSpec.getPointingSpecification().getPointingMode() == PointingSpecification.PointingMode.FIXED_POINTING;
  }

  @Override
  public boolean getAllowContaminants() {
    // Contaminants are allowed exactly when the search parameters allow shutters that cover
    // several sources.
    return fSpec.getSearchParameters().getAllowMultiSourceShutters();
  }

  /**
   * Builds a single group: the primary target set always, and the filler target set only when the
   * filler lookup resolves. The filler catalog is looked up again here instead of reading
   * fFillers.
   */
  private Set<PlanGroup> createPlanGroups(PlannerSpecification<? extends MsaSlitlet, ? extends MsaSweetSpot> spec) {
    PlanGroup group = new PlanGroup();

    TargetSetRule primarySet = createPrimaries(spec);

    SourceCatalog fillerCatalog = fCandidateSetLookup.apply(spec.getCandidates().getCatalog(), spec.getCandidates().getFillers()).orElse(null);

    if (fillerCatalog != null) {
      TargetSetRule fillerSet = createFillers(primarySet, fillerCatalog, spec);
      group.setFillers(ImmutableSet.of(fillerSet));
    }

    group.setName(getName());
    group.setPrimaries(ImmutableSet.of(primarySet));
    return ImmutableSet.of(group);
  }

  /**
   * The filler set shares the primaries' setups and copies their slitlet, nod pattern, sweet-spot
   * tolerance and contamination setting, so fillers are observed under the same gratings and
   * geometry as primaries.
   */
  private TargetSetRule createFillers(TargetSetRule primaries, SourceCatalog fillersSourceList, PlannerSpecification<? extends MsaSlitlet, ? extends MsaSweetSpot> spec) {
    Set<SourceCatalog> fillerCandidateSets = new LinkedHashSet<>();
    fillerCandidateSets.add(fillersSourceList);

    // Make the TargetSetRule
    TargetSetRule fillers = new TargetSetRule();
    fillers.setName(getName() + " Filler");
    fillers.setCandidateSets(fillerCandidateSets);
    fillers.setSetups(primaries.getSetups());

    // Set the fillers ObservationRule
    fillers.setObservationRule(new ObservationRule());
    fillers.getObservationRule().setName(fillers.getName());
    fillers.getObservationRule().setSlitlet(primaries.getObservationRule().getSlitlet());
    fillers.getObservationRule().setNodPattern(primaries.getObservationRule().getNodPattern());
    fillers.getObservationRule().setSweetSpotTolerance(primaries.getObservationRule().getSweetSpotTolerance());
    fillers.getObservationRule().setAllowContamination(primaries.getObservationRule().getAllowContamination());

    PointingSpecification pointing = spec.getPointingSpecification();
    // A filler minimum pointing count is set only for fixed dithers or fixed pointings, and only
    // when partially completed fillers are enabled; a missing minimum becomes 1.
    if (pointing.getDitherType() == PointingSpecification.DitherType.FIXED || pointing.getPointingMode() == PointingSpecification.PointingMode.FIXED_POINTING) {
      if (pointing.isPartiallyCompletedFillers()) {
        fillers.getObservationRule().setMinPointings(Optional.ofNullable(pointing.getMinFillerDitherPoints()).orElse(1));
      }
    }

    return fillers;
  }

  /**
   * Builds the primary target set from the slit, grating and pointing parts of the specification,
   * with one setup per grating and the primary catalog as its sole candidate set.
   */
  private TargetSetRule createPrimaries(PlannerSpecification<? extends MsaSlitlet, ? extends MsaSweetSpot> spec) {
    TargetSetRule targetSetRule = new TargetSetRule();

    MsaSlitlet slitlet = spec.getSlitSpecification().getSlitlet();

    // Make one setup for each grating and put all of them in the same TargetSet.

    Set<Setup> setups = createSetups(spec.getGratingSpecification().getGratings(), slitlet);
    PointingSpecification pointing = spec.getPointingSpecification();

    Set<SourceCatalog> primaryCandidateSets = new LinkedHashSet<>();
    primaryCandidateSets.add(fPrimaries);

    targetSetRule.setName(getName() + " Primary");
    targetSetRule.setCandidateSets(primaryCandidateSets);
    targetSetRule.setSetups(setups);
    targetSetRule.setObservationRule(new ObservationRule());

    targetSetRule.getObservationRule().setName(targetSetRule.getName());
    targetSetRule.getObservationRule().setShouldNod(pointing.getShouldNod());

    // Contamination is always allowed when every selected grating is a prism.
    boolean isPrismOnly = spec.getGratingSpecification().getGratings().stream().allMatch(GratingFilter::isPrism);
    // allMatch is true for an empty grating list, so with no gratings selected contamination is
    // allowed.
    boolean allowContamination = spec.getGratingSpecification().getAllowContamination() || isPrismOnly;

    targetSetRule.getObservationRule().setAllowContamination(allowContamination);
    // Without a sweet spot the tolerance is left at whatever ObservationRule starts with.
    if (spec.getSlitSpecification().getSweetSpot() != null) {
      targetSetRule.getObservationRule().setSweetSpotTolerance(spec.getSlitSpecification().getSweetSpot().getMargin());
    }
    int numNods = pointing.getNumberOfNods();

    targetSetRule.getObservationRule().setSlitlet(slitlet.getShutters());

    if (pointing.getShouldNod()) {
      // The nod pattern comes from the slitlet for the requested number of nods and is set only
      // when nodding is on.
      targetSetRule.getObservationRule().setNodPattern(slitlet.getNodPattern(numNods));
    }

    if (pointing.getDitherType() == PointingSpecification.DitherType.FIXED) {
      // Fixed dither offsets are copied into an immutable list before being used as the slitlet
      // pattern.
      targetSetRule.getObservationRule().setSlitletPattern(ImmutableList.<InstrumentModel.ShutterOffset>builder().addAll(pointing.getFixedDitherOffsets()).build());
      setMinPointings(pointing, targetSetRule);
    }

    if (pointing.getPointingMode() == PointingSpecification.PointingMode.FIXED_POINTING) {
      // Fixed pointings are converted to MSA coordinates one by one, keeping their order.
      List<MsaCoords> fixedPointings = pointing.getFixedPointings()
                                               .stream()
                                               .map(p -> MsaCoords.fromCoords(p))
                                               .toList();
      targetSetRule.getObservationRule().setFixedPointings(fixedPointings);
      // When both fixed dither and fixed pointing apply, setMinPointings runs twice and sets the
      // same value.
      setMinPointings(pointing, targetSetRule);
    }

    return targetSetRule;
  }

  /**
   * Sets a minimum pointing count only when partially completed primaries are enabled; a missing
   * minimum defaults to 1, so a primary then needs just one pointing.
   */
  private static void setMinPointings(PointingSpecification pointing, TargetSetRule targetSetRule) {
    if (pointing.isPartiallyCompletedPrimaries()) {
      targetSetRule.getObservationRule().setMinPointings(Optional.ofNullable(pointing.getMinPrimaryDitherPoints()).orElse(1));
    }
  }

  /**
   * Returns one rule combining the three-hour time limit with the configuration count from the
   * search parameters.
   */
  private Set<TerminationRule> createTerminationRules(SearchParametersSpecification searchSpec) {
    TerminationRule terminationRule = new TerminationRule();

    terminationRule.setMaxSecondsToFindSolution(MPT_TIMEOUT_SECONDS);
    terminationRule.setMaxNumberOfConfigurations(searchSpec.getNumberOfConfigurations());

    if (getStrategy() == MsaStrategyType.FIELD_ASSESSMENT) {
      terminationRule.setMaxNumberOfIterations(0);
    }

    return ImmutableSet.of(terminationRule);
  }

  /**
   * Creates one setup for each grating the user selected. All of them are put in one TargetSet.
   */
  private static Set<Setup> createSetups(List<GratingFilter> gratings, MsaSlitlet slitlet) {
    // A LinkedHashSet keeps setups in grating order.
    Set<Setup> setups = new LinkedHashSet<>();

    int count = 0;
    for (GratingFilter gf : gratings) {
      Setup setup = new Setup<>(null, gf);
      setup.setMsaSlitlet(slitlet);
      // Names count up from zero: with three gratings the setups are named "Planner Setup 0",
      // "Planner Setup 1" and "Planner Setup 2".
      setup.setName(String.format("%s Setup %d", "Planner", count));

      setups.add(setup);

      count++;
    }

    return setups;
  }


  @Override
  public void setTerminateNow() {
    fTerminateNow = true;
  }

  @Override
  public void setTerminateNow(boolean terminateNow) {
    fTerminateNow = terminateNow;
  }

  @Override
  public boolean shouldTerminate(Set checkResults, TimingInfo timings) {
    if (fTerminateNow) {
      return true;
    }

    for (TerminationRule terminationRule : getTerminationRules()) {
      if (terminationRule.shouldTerminate(checkResults, timings)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public PlannerSpecification getPlannerSpecification() {
    return fSpec;
  }

  @Override
  public SearchArea getSearchArea() {
    return fSpec.getSearchGridSpecification().getSearchArea();
  }

  @Override
  public String getConfigurationScript() {
    return null;
  }

  @Override
  public Angle getApa() {
    return fSpec.getPlanAngle();
  }

  @Override
  public Angle getTheta() {
    // Defaults to 90 degrees when the specification gives no theta.
    return fSpec.getTheta().orElse(Angle.degrees(90.0));
  }

  @Override
  public edu.belsavel.libmpt.planner.PointingSpecification getOrientSpecification() {
    if (getApa() != null && getTheta() != null && getReferencePointing() != null) {
      // The fully qualified name selects the planner's PointingSpecification rather than the
      // imported specification class of the same simple name.
      return new edu.belsavel.libmpt.planner.PointingSpecification(fModel.msaModel(), getApa(), getTheta(), getReferencePointing());
    } else {
      return null;
    }
  }

  @Override
  public Coords getReferencePointing() {
    return fPrimaries == null ? null : fPrimaries.getReferencePointing();
  }

  public SourceCatalog getPrimaryCatalog() {
    return fPrimaries;
  }

  @Override
  public Set<TerminationRule> getTerminationRules() {
    return fTerminationRules;
  }

  @Override
  public Set<PlanGroup> getGroups() {
    return fGroups;
  }

  @Override
  public MsaStrategyType getStrategy() {
    // Fixed value; createTerminationRules depends on it to set the iteration limit.
    return MsaStrategyType.FIELD_ASSESSMENT;
  }

  @Override
  public MsaShutterConflictModel getShutterConflictModel() {
    return fConflictModel;
  }

  @Override
  public Mask getPrimaryMask() {
    return fPrimaryMask;
  }

  @Override
  public Mask getFillerMask() {
    return fFillerMask;
  }

  public Mask getWavelengthMask(Request request, boolean allowContamination) {
    return null;
  }

  @Override
  public boolean isShutterAvailableForWavelength(InstrumentModel.ShutterIndex index, Request request, boolean strict) {
    // Delegates to the checker given at construction; this class adds no logic of its own.
    return fCheckWavelengthAvailability.apply(index, request, strict);
  }

  @Override
  public Boolean areWavelengthsCompatibleWithGratingFilters(Request request, Boolean primary) {
    return fAreWavelengthsCompatibleWithGratingFilters.apply(request, primary);
  }

  @Override
  public Filter getTransformationFilter() {
    // Uses the filter of the first selected grating; an empty grating list makes get(0) throw
    // IndexOutOfBoundsException.
    return fSpec.getGratingSpecification().getGratings().get(0).getFilter();
  }

  @Override
  public InstrumentModel getInstrumentModel() {
    return fModel;
  }

  @Override
  public GuideStarService getGuideStarService() {
    return fGuideStarService;
  }

  @Override
  public String getName() {
    // The name comes from the specification, which is why setName does not store anything.
    return fSpec.getPlanName();
  }

  @Override
  public void setName(String name) {
    // With assertions enabled this throws AssertionError; otherwise the call has no effect.
    assert false;
  }

  @Override
  public String getDescription() {
    return getName();
  }

  @Override
  public String getHeatmapSaveDirectory() {
    return fSaveHeatmapDirectory;
  }

  public double getSearchStepSize() {
    return fSpec.getSearchGridSpecification().getSearchStepSize();
  }

  public boolean shouldUseWeights() {
    return fSpec.getSearchParameters().getUseWeights();
  }

  public boolean enabledMonteCarlo() {
    return fSpec.getSearchParameters().getEnableMonteCarlo();
  }

  public int getNumberOfShuffles() {
    // Defaults to 5 shuffles when the search parameters give none.
    return Optional.ofNullable(fSpec.getSearchParameters().getMonteCarloShuffles()).orElse(5);
  }

  public SourceCatalog getFillerCatalog() {
    // May be null when the filler catalog was not found at construction.
    return fFillers;
  }

}
