/*
 * Plans MSA configurations for a plan group. Each target set rule's sources become requests, and a
 * subclass picks a pointing and which requests it observes. Configurations are built with the
 * needed shutters opened, with one exposure per setup and nod offset. Unused requests and filler
 * requests are then placed into the existing configurations. Finally the exposure target sets are
 * recomputed from all candidates. Masks passed between the helpers carry shutter reservations from
 * one request to the next, so request order decides which request gets a shutter.
 * calculateShutterSourceMap reads the list from setContaminationCheckSources, so that setter has
 * to run before planning.
 */
package edu.belsavel.libmpt.planner.strategy;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import edu.belsavel.apt.utilities.Tuple2;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.ArrayConfiguration;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.Configuration.ModifiableConfiguration;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterOffset;
import edu.belsavel.libmpt.model.MsaModel;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.Request;
import edu.belsavel.libmpt.planner.Stat;
import edu.belsavel.libmpt.planner.TimingInfo;
import edu.belsavel.libmpt.planner.rules.ObservationRule;
import edu.belsavel.libmpt.planner.rules.PlanGroup;
import edu.belsavel.libmpt.planner.rules.PlanRule;
import edu.belsavel.libmpt.planner.rules.Setup;
import edu.belsavel.libmpt.planner.rules.TargetSetRule;

import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Base for strategies: subclasses supply generatePointing and getObservedTargetsByConfiguration,
 * and may override the configGenerated, exposureGenerated and nextIteration hooks.
 */
public abstract class AbstractStrategy implements MsaStrategy {
   
   /**
    * completeRequests gives up after this many consecutive attempts that yield no configuration,
    * then shows a stall message.
    */
   public static final int MAX_ATTEMPTS_WITHOUT_PROGRESS = 100;
   /**
    * createConfig and findObservableSourcesInAllSlitlets both start from this manager's current
    * MSA shutter configuration.
    */
   protected static final JwstPrdManager<Configuration> sPRD_MANAGER = JwstPrdManager.getInstance();

   @SuppressWarnings("unused")
   private static final boolean sSingletonSlitlets = false;

   protected final MsaModel<ShutterIndex> fMsaModel;
   protected final InstrumentModel<ShutterIndex> fInstrumentModel;
   /**
    * The (0,0) offset is the one-element default for slitlet, slitlet pattern and nod pattern when
    * a rule gives none.
    */
   final ShutterOffset fZeroShutterOffset;
   private final String fPlanName;
   protected Point2D.Double extentPadding = new Point2D.Double(30, 30);
   protected Point2D.Double clusterMedian = null;

   /**
    * Opened lazily by the first writeNote and closed in planGenerated.
    */
   private BufferedWriter fNoteWriter = null;
   /**
    * Holds the note file name after a successful open, or the text of any open or write failures.
    */
   private String fDebugInfo = "";

   //! When set, exposure target sets are recalculated from all candidates of the group's target set rules.
   public boolean fRecalculateTargetSetsBasedOnAllTargets = true;
   /**
    * Doubles as switch and file name prefix: non-null turns notes on, and it is reset to null
    * after any I/O failure, so later log calls do nothing.
    */
   public String fOutputInternalInformation = null;
   /**
    * Sources checked for sharing a shutter with a request. Null until setContaminationCheckSources
    * is called.
    */
   private List<? extends Source> fCheckForContaminationSources;

   public AbstractStrategy(InstrumentModel<ShutterIndex> instrument, String planName) {
      fInstrumentModel = instrument;
      // The zero offset is computed once here because many defaults below reuse it.
      fZeroShutterOffset = fInstrumentModel.shutterOffsetOf(0, 0);
      fMsaModel = fInstrumentModel.msaModel();
      fPlanName = planName; //! Only used for outputting notes.
   }

   public boolean shouldOutputInternalInformation() {
      return fOutputInternalInformation != null;
   }

   /**
    * Writes each argument's toString with no separator or newline. A null argument throws
    * NullPointerException.
    */
   protected void log(final Object... args) {
      if (!shouldOutputInternalInformation()) {
         return;
      }
      for (final Object v : args) {
         writeNote(v.toString());
      }
   }

   /**
    * Same as log but ends with a newline, so a call with no arguments just ends the current line.
    */
   protected void logln(final Object... args) {
      if (!shouldOutputInternalInformation()) {
         return;
      }
      for (final Object v : args) {
         writeNote(v.toString());
      }
      writeNote("\n");
   }

   /**
    * The first call builds the file name from the prefix, then the plan name with only '.' and
    * Java identifier characters kept, then the current millis and ".txt". For example, prefix
    * "notes-" and plan "My Plan.2" give "notes-MyPlan.2<millis>.txt". The prefix is used
    * unchanged, so it may include a directory.
    */
   protected void writeNote(final String s) {
      if (fNoteWriter == null) {
         StringBuilder name = new StringBuilder(fOutputInternalInformation);
         for (char c : fPlanName.toCharArray()) {
            if (c == '.' || Character.isJavaIdentifierPart(c))
               name.append(c);
         }
         name.append(System.currentTimeMillis()).append(".txt");
         String debugFileName = name.toString();
         try {
            fNoteWriter = Files.newBufferedWriter(Paths.get(debugFileName),
                  Charset.defaultCharset());
            // On success the file name replaces fDebugInfo, while failure messages below are
            // appended.
            fDebugInfo = debugFileName;
         } catch (IOException e) {
            System.out.println("Could not open debug file " + debugFileName +
                  " given " + fOutputInternalInformation);
            fDebugInfo +=
                  "Could not open debug file " + debugFileName + " given " +
                        fOutputInternalInformation;
            e.printStackTrace();
            // Clearing the prefix makes shouldOutputInternalInformation false, so no further open
            // is attempted.
            fOutputInternalInformation = null;
         }
      }
      // Checked again because the open above may have failed and left the writer null.
      if (fNoteWriter != null) {
         try {
            fNoteWriter.append(s);
         } catch (IOException e) {
            System.out.println("Could not save " + s + " for " + fPlanName);
            fDebugInfo += "Could not save " + s + " for " + fPlanName;
            e.printStackTrace();
            fOutputInternalInformation = null;
         }
      }
   }

   /**
    * Appends the strategy settings at the end of the notes. planGenerated calls it just before
    * closing the writer.
    */
   protected void addNotes() {
      if (!shouldOutputInternalInformation()) {
         return;
      }
      writeNote(String.format(
            "strategy.fRecalculateTargetSetsBasedOnAllTargets=%b\n",
            fRecalculateTargetSetsBasedOnAllTargets));
      writeNote(String.format("strategy.fOutputInternalInformation=%s\n",
            fOutputInternalInformation));
      writeNote("\n\n");
   }

   @Override
   public Double score(Set<PlannedConfiguration> configs, Stat stats) {
      Set<Source> targetSet = new HashSet<>();
      for (PlannedConfiguration config : configs) {
         for (PlannedExposure exp : config.getExposures()) {
            targetSet.addAll(exp.getTargetSet());
         }
      }
      stats.setNumberOfConfigurations(configs.size());
      stats.setNumberOfTargets(targetSet.size());
      stats.setScore(1.0 * targetSet.size() / configs.size());
      return stats.getScore();
   }

   @SuppressWarnings("unchecked")
   PlannedConfiguration createConfig(PointingAndOrient pao,
         ShutterOffset offset,
         Collection<ShutterOffset> slitletOffset,
         Collection<ShutterOffset> nodPatternShutterOffsets,
         Collection<Request> filteredRequests, PlanRule planRule,
         Configuration.FixedSlit fixedSlit) {
      // Needed because the first request later supplies the setups and the nod flag.
      assert (!filteredRequests.isEmpty());
      PointingAndOrient pp = pao;
      // A non-zero slit offset moves the pointing so that sources fall into shutters shifted by
      // that offset.
      if (!offset.isZero()) {
         MsaCoords target =
               fMsaModel.getPointingForShutterOffset(offset, pp);
         pp = pp.translatedTo(fMsaModel, target);
      }
      ModifiableConfiguration mc =
            new ArrayConfiguration(sPRD_MANAGER.getCurrentMsaShutterConfiguration());
      ImmutableList.Builder<Collection<ShutterIndex>> slitletsInformation =
            ImmutableList.builder();
      ImmutableSet.Builder<Source> targetSetInfo = ImmutableSet.builder();
      logln("Creating configuration for pointing ", pp.getPointing());

      // The mask is shared by all requests here, so it ends up holding the conflicts of every
      // shutter opened below. It is stored on the configuration, not tested for availability.
      Mask sharedMask = fInstrumentModel.makeMaskForConfiguration(mc, planRule.getShutterConflictModel());
      sharedMask.applyMask(planRule.getPrimaryMask());
      for (Request request : filteredRequests) {
         log(request.getName(), " ");
         Optional<ShutterIndex> p =
               fMsaModel.skyToShutterLocation(request.getCoords(), pp);
         ImmutableList.Builder<ShutterIndex> setupSlitlets =
               ImmutableList.builder();
         for (ShutterOffset o : slitletOffset) {
            ShutterIndex shuttLoc = p.get().offset(o);
            assert (shuttLoc.isValid());
            setupSlitlets.add(shuttLoc);
            ShutterState origState = mc.getShutterState(shuttLoc);
            log(shuttLoc, "(", origState, ") ");

            // Stuck-open shutters stay in the slitlet list but are neither set again nor used to
            // mask conflicts.
            if (origState == ShutterState.STUCK_OPEN) {
               continue;
            }
            mc.setShutterState(shuttLoc, ShutterState.OPEN);
            sharedMask.maskConflictingShutters(shuttLoc);
         }
         logln();
         // One slitlet entry per request, in the iteration order of filteredRequests.
         slitletsInformation.add(setupSlitlets.build());
         //! Add the request's source, i.e. the base target, not its current offset.
         targetSetInfo.add(request.getSource());
      }
      Set<Source> targets = targetSetInfo.build();
      PlannedConfiguration config = new PlannedConfiguration(fInstrumentModel);
      Preconditions.checkArgument(!config.isPredefinedConfiguration());
      config.setSlitletsInformation(slitletsInformation.build(), false);
      config.setDrivers(targets);
      config.setMask(sharedMask);
      config.setInfo(new Configuration.Info(fixedSlit));

      // The hook runs before the shutter configuration and conflict model are set, so an override
      // sees slitlets, drivers, mask and info only.
      configGenerated(config);
      config.setShutterConfig(mc, false);
      config.setShutterConflictModel(planRule.getShutterConflictModel());

      //! The first request's rule decides the setups and whether to nod.
      Request sample = filteredRequests.iterator().next();
      // False when the rule, its observation rule or the nod flag is absent.
      boolean doNod =
            sample.getRule().map(TargetSetRule::getObservationRule)
                  .map(ObservationRule::getShouldNod).orElse(false);
      // Unlike doNod, this get() throws if the first request has no rule.
      for (Setup setup : sample.getRule().get().getSetups()) {
         // Nod numbers restart at 1 for each setup.
         int nodNumber = 1;
         for (ShutterOffset nodPatternOffset : nodPatternShutterOffsets) {
            //! Each exposure pointing is derived from the configuration pointing, not from the previous exposure.
            PointingAndOrient exposurePnt;
            if (nodPatternOffset.isZero()) {
               exposurePnt = pp;
            } else {
               MsaCoords target =
                     fMsaModel.getPointingForShutterOffset(nodPatternOffset, pp);
               exposurePnt = pp.translatedTo(fMsaModel, target);
            }
            logln("Exposure offset(",
                  nodPatternOffset.getDispersionOffset(), ",",
                  nodPatternOffset.getSpatialOffset(), ") ", exposurePnt);
            // Each exposure gets the same drivers set as its target set. Secondaries and fillers
            // added later are not included here.
            PlannedExposure exp = new PlannedExposure(setup, exposurePnt);
            exp.setShutterOffset(nodPatternOffset);
            exp.setTargetSet(targets);
            exposureGenerated(exp);
            config.addExposure(exp);
            // Example: nod offsets [A,B,C] with nodding off give one exposure at A per setup and
            // no nod number. With nodding on they give three exposures numbered 1, 2 and 3.
            if (!doNod) {
               break;
            }
            exp.setNodNumber(nodNumber++);
         }
      }
      return config;
   }

   /**
    * Fills in defaults before building configurations: an empty ObservationRule when none is set,
    * the zero offset when the slitlet is null or empty, and the zero offset when there is no nod
    * pattern. The nod pattern is passed even when nodding is off, and createConfig then uses only
    * its first offset.
    */
   public Collection<PlannedConfiguration> reapplyConfiguration(PointingAndOrient pp, TargetSetRule ts,
         Collection<Request> observedSet, PlanRule rule, Configuration.FixedSlit fixedSlit) {
      assert (!observedSet.isEmpty());
      ObservationRule observationRule = ts.getObservationRule() == null ? new ObservationRule() : ts.getObservationRule();
      return getReappliedConfigs(observationRule, pp,
            observationRule.getSlitlet() != null && !observationRule.getSlitlet().isEmpty() ? observationRule.getSlitlet() : List.of(fZeroShutterOffset),
            observationRule.getNodPattern() == null ? List.of(fZeroShutterOffset) : observationRule.getNodPattern().getShutters(), observedSet,
            rule, fixedSlit);
   }

   Collection<PlannedConfiguration> getReappliedConfigs(ObservationRule observationRule, PointingAndOrient pp,
         Collection<ShutterOffset> slitletOffsets, Collection<ShutterOffset> nodOffsets, Collection<Request> observedSet, PlanRule rule,
         Configuration.FixedSlit fixedSlit) {
      Collection<PlannedConfiguration> configs = new LinkedHashSet<>();
      for (ShutterOffset slitOffset : observationRule.getSlitletPattern() != null && !observationRule.getSlitletPattern().isEmpty() ? observationRule.getSlitletPattern()
            : List.of(fZeroShutterOffset)) {
         logln("Slit offset(", slitOffset.getDispersionOffset(), ",",
               slitOffset.getSpatialOffset(), ") ");
         configs.add(createConfig(pp, slitOffset, slitletOffsets, nodOffsets, observedSet, rule, fixedSlit));
      }
      return configs;
   }

   @Override
   public void nextIteration() {
   }

   /**
    * Each request carries its source, catalog, rule and the rule index i given by completeGroup.
    */
   private Request sourceToRequest(Source cdt, SourceCatalog ts, TargetSetRule r, int i) {
      return new Request(cdt, ts, r, i);
   }

   private List<Request> candidateSetToRequests(SourceCatalog ts, TargetSetRule r, int i) {
      return ts.getSources()
            .stream()
            .map(cdt -> sourceToRequest(cdt, ts, r, i))
            .collect(Collectors.toList());
   }

   /**
    * One request per source of every candidate catalog. A source listed in two catalogs gives two
    * requests.
    */
   private List<Request> targetSetRuleToRequests(TargetSetRule ruleTargetSet, int i) {
      List<Request> filteredRequests = new ArrayList<>();
      for (SourceCatalog ts : ruleTargetSet.getCandidateSets()) {
         filteredRequests.addAll(candidateSetToRequests(ts, ruleTargetSet, i));
      }
      return filteredRequests;
   }

   private boolean isSlitletAvailable(PlanRule planRule,
         Request request,
         ShutterIndex slitletLoc,
         Collection<ShutterOffset> slitletPattern,
         Mask sharedMask,
         boolean restrictToAvailableMsaWavelengths) {
      return slitletPattern.stream()
            .map(slitletLoc::offset)
            .allMatch(o -> o.isValid()
                  && sharedMask.isAvailable(o)
                  && planRule.isShutterAvailableForWavelength(o, request, restrictToAvailableMsaWavelengths));
   }

   private boolean isRequestInShutter(Request request, ShutterIndex slitletLoc,
         PointingAndOrient pp) {
      ShutterIndex p = fMsaModel.skyToShutterLocation(request.getCoords(), pp).orElse(null);
      return p == slitletLoc
            && MsaSearchEngine.forModel(fInstrumentModel).isRequestInSweetSpot(request, pp);
   }

   boolean isSlitletObservable(PlanRule planRule,
         Request request,
         ShutterIndex slitletLoc,
         PointingAndOrient pp,
         Collection<ShutterOffset> slitletPattern,
         Collection<ShutterOffset> ditherPattern,
         Mask sharedMask,
         boolean restrictToAvailableMsaWavelengths) {
      return isSlitletAvailable(planRule, request, slitletLoc,
            slitletPattern, sharedMask, restrictToAvailableMsaWavelengths) &&
            ditherPattern.stream()
                  .allMatch(o -> isRequestInShutterAtOffset(request,
                        slitletLoc, pp, o));
   }

   private boolean isRequestInShutterAtOffset(Request request,
         ShutterIndex slitletLoc,
         PointingAndOrient pp,
         ShutterOffset offset) {
      PointingAndOrient pp1 = pp;
      if (!offset.isZero()) {
         MsaCoords target = fMsaModel.getPointingForShutterOffset(offset, pp);
         pp1 = pp.translatedTo(fMsaModel, target);
      }
      ShutterIndex shutterIndex = slitletLoc.offset(offset);
      return isRequestInShutter(request, shutterIndex, pp1);
   }

   private boolean isRequestObservableAtDitherOffset(PlanRule planRule,
         Request request,
         ShutterOffset slitletOffset,
         PointingAndOrient pp,
         Collection<ShutterOffset> slitletPattern,
         Collection<ShutterOffset> ditherPattern,
         Mask sharedMask,
         Map<ShutterOffset, Mask> masks) {
      Mask localMask = masks.computeIfAbsent(slitletOffset, o -> sharedMask.copy());
      PointingAndOrient pp1 = pp;
      if (!slitletOffset.isZero()) {
         MsaCoords target =
               fMsaModel.getPointingForShutterOffset(slitletOffset, pp);
         pp1 = pp.translatedTo(fMsaModel, target);
      }
      ShutterIndex slitletLoc =
            fMsaModel.skyToShutterLocation(request.getCoords(), pp1).orElse(null);
      // A request that falls outside the MSA at the shifted pointing is not observable.
      return slitletLoc != null &&
            isSlitletObservable(planRule, request, slitletLoc, pp1, slitletPattern, ditherPattern, localMask, true);
   }

   private boolean areAllDitherOffsetsObservable(PlanRule planRule,
         Request request,
         PointingAndOrient pp,
         Collection<ShutterOffset> slitletOffsets,
         Collection<ShutterOffset> slitletPattern,
         Collection<ShutterOffset> ditherPattern,
         Mask sharedMask,
         Map<ShutterOffset, Mask> masks) {
      return slitletOffsets.stream()
            .allMatch(offset -> isRequestObservableAtDitherOffset(planRule, request, offset, pp, slitletPattern, ditherPattern, sharedMask, masks));
   }

   protected Collection<Request> findObservableSourcesInAllSlitlets(List<Request> filteredRequests, PointingAndOrient pp, PlanRule planRule, boolean doShuffle,
         boolean doSort) {
      logln("findObservalbeSourcesInAllSlitlets, ", pp.getPointing());
      if (filteredRequests.isEmpty()) {
         // Nothing can be observed
         return ImmutableList.of();
      }

      Configuration currConfig = sPRD_MANAGER.getCurrentMsaShutterConfiguration();
      Mask msaState = fInstrumentModel.makeMaskForConfiguration(currConfig, planRule.getShutterConflictModel());
      msaState.applyMask(planRule.getPrimaryMask());

      List<Request> sortedRequests = shuffledSortedRequests(filteredRequests, doShuffle, doSort);
      // This single rule sets the patterns for all requests. With shuffling on, which rule comes
      // first can change from call to call.
      Optional<ObservationRule> observationRule = sortedRequests.get(0).getRule().map(TargetSetRule::getObservationRule);

      return getObservableSources(sortedRequests, pp, planRule, observationRule,
                  observationRule.map(ObservationRule::getSlitlet).orElse(List.of(fZeroShutterOffset)),
                  observationRule.filter(ObservationRule::getShouldNod).map(ObservationRule::getNodPattern).map(MsaSlitlet::getShutters).orElse(List.of(fZeroShutterOffset)),
                  //! Use pp, not config.pp
                  calculateShutterSourceMap(pp),
                  msaState);
   }

   Collection<Request> getObservableSources(List<Request> requests, PointingAndOrient pp, PlanRule planRule,
         Optional<ObservationRule> observationRule,
         List<ShutterOffset> observationRuleSlitlet,
         List<ShutterOffset> observationRuleNodPattern,
         Map<ShutterIndex, List<Source>> shutterSourceMap,
         Mask msaState) {
      Collection<Request> observedSet = new LinkedHashSet<>();
      Map<ShutterOffset, Mask> maskMap = new LinkedHashMap<>();

      // This list has no null or empty check, and maskMap ends up with one mask per entry used.
      List<ShutterOffset> slitletPattern =
            observationRule
                  .map(ObservationRule::getSlitletPattern)
                  .orElse(List.of(fZeroShutterOffset));

      for (Request request : requests) {
         if (!observedSet.contains(request) &&
               !isRequestContaminated(shutterSourceMap, request.getSource(), pp) &&
               areAllDitherOffsetsObservable(planRule, request, pp, slitletPattern, observationRuleSlitlet, observationRuleNodPattern, msaState, maskMap)) {
            updateMasksForObservedDitherPoints(request, pp, slitletPattern, observationRuleSlitlet, maskMap);
            observedSet.add(request);
         }
      }
      logln("Found ", observedSet.size(), " sources.");
      return observedSet;
   }

   Map<ShutterIndex, List<Source>> calculateShutterSourceMap(PointingAndOrient pp) {
      // Groups the contamination-check sources by the shutter they fall in at pp, dropping any
      // outside the MSA. For example, two sources in one shutter give a two-element list.
      return fCheckForContaminationSources.stream()
            .map(source -> Tuple2.of(fMsaModel.skyToShutterLocation(source.getCoords(), pp), source))
            .filter(t -> t.getFirst().isPresent())
            .collect(Collectors.groupingBy(t -> t.getFirst().get(),
                  Collectors.mapping(Tuple2::getSecond,
                        Collectors.toList())));
   }

   /**
    * Contaminated only when the source's own shutter at pp holds some other source. [this source]
    * is clean, [this source, T] or [T] are contaminated, and no entry or a position off the MSA is
    * clean. Matching uses object identity, and only the base shutter is checked.
    */
   boolean isRequestContaminated(Map<ShutterIndex, List<Source>> shutterSourceMap, Source source, PointingAndOrient pp) {
      Optional<ShutterIndex> shutterIndex = fMsaModel.skyToShutterLocation(source.getCoords(), pp);
      if (shutterIndex.isPresent()) {
         var shutterSources = shutterSourceMap.get(shutterIndex.get());
         return shutterSources != null && (shutterSources.size() != 1 || shutterSources.get(0) != source);
      } else {
         return false;
      }
   }

   //! This affects only the masks for future requests, based on the shutters opened for this request.
   private void updateMasksForObservedDitherPoints(Request request,
         PointingAndOrient pp,
         Collection<ShutterOffset> slitletOffsets,
         Collection<ShutterOffset> slitletPattern,
         Map<ShutterOffset, Mask> masks) {
      for (ShutterOffset offset : slitletOffsets) {
         PointingAndOrient pp1 = pp;
         if (!offset.isZero()) {
            MsaCoords target = fMsaModel.getPointingForShutterOffset(offset, pp);
            pp1 = pp.translatedTo(fMsaModel, target);
         }
         ShutterIndex slitletLoc =
               fMsaModel.skyToShutterLocation(request.getCoords(), pp1).orElse(null);
         Mask localMask = masks.get(offset);

         for (ShutterOffset slitletOffset : slitletPattern) {
            ShutterIndex shutterIndex = slitletLoc.offset(slitletOffset);
            assert (shutterIndex.isValid());
            localMask.maskConflictingShutters(shutterIndex);
         }
      }
   }

   Collection<PlannedConfiguration> makeConfig(List<Request> filteredRequests, PointingAndOrient pp, TargetSetRule rule,
         PlanRule planRule,
         ProgressReporter reporter, String prefix, Configuration.FixedSlit fixedSlit) {

      Collection<Request> observedSet =
            getObservedTargetsByConfiguration(filteredRequests, pp, planRule,
                  reporter, prefix);
      if (observedSet.isEmpty()) {
         return ImmutableList.of();
      }
      return reapplyConfiguration(pp, rule, observedSet, planRule, fixedSlit);
   }

   /**
    * A null return ends the completeRequests loop.
    */
   protected abstract PointingAndOrient generatePointing(PlanRule planRule,
         List<Request> sortedRequests,
         ProgressReporter reporter, String prefix);

   protected abstract Collection<Request> getObservedTargetsByConfiguration(List<Request> requests,
         PointingAndOrient pp, PlanRule planRule,
         ProgressReporter reporter, String prefix);

   protected Collection<PlannedConfiguration> completeSomeRequests(List<Request> requests,
         PlanRule planRule, TargetSetRule rule,
         ProgressReporter reporter, String prefix) {
      logln(prefix, " generating pointing.");
      PointingAndOrient pp = generatePointing(planRule, requests, reporter, prefix);
      if (pp == null) {
         return null;
      }
      var dispStep = pp.getDispStep();
      var spatStep = pp.getSpatStep();
      var rolled = pp.getOffset();
      logln(prefix, " making config for ", dispStep, ", ", spatStep, "; ",
            rolled);
      return makeConfig(requests, pp, rule, planRule, reporter, prefix, null);
   }

   protected List<Request> calculateCompletedRequests(List<Request> requests,
         Collection<PlannedConfiguration> configs,
         ProgressReporter reporter) {
      return MsaSearchEngine.forModel(fInstrumentModel).updateRequests(requests, configs.iterator().next(), reporter);
   }

   Collection<Collection<PlannedConfiguration>> completeRequests(List<Request> requests, PlanRule
         planRule, List<Request> completed, TargetSetRule rule, TimingInfo timingInfo, ProgressReporter progressReporter, String prefix) {
      Set<PlannedConfiguration> currentIteration = new LinkedHashSet<>();
      Collection<Collection<PlannedConfiguration>> currGroups = new ArrayList<>();
      ProgressReporter sourcesReporter =
            progressReporter.newReporter("Observed sources", requests.size(), 1.0);
      int ii = 0;
      int numTimesAttemptFailed = 0;
      while (!progressReporter.isCanceled() && !requests.isEmpty() &&
            !planRule.shouldTerminate(currentIteration, timingInfo) &&
            numTimesAttemptFailed < AbstractStrategy.MAX_ATTEMPTS_WITHOUT_PROGRESS) {
         Collection<PlannedConfiguration> configs =
               completeSomeRequests(requests, planRule, rule, sourcesReporter,
                     prefix + "cr" + ii);
         if (configs == null) {
            break;
         }
         // An empty result retries with the same request list, and the attempt counter ii, used in
         // the prefix, is not advanced.
         if (configs.isEmpty()) {
            numTimesAttemptFailed++;
            continue;
         } else {
            numTimesAttemptFailed = 0;
         }
         currentIteration.addAll(configs);
         currGroups.add(configs);
         List<Request> curr = calculateCompletedRequests(requests, configs, sourcesReporter);
         requests.removeAll(curr);
         completed.addAll(curr);
         sourcesReporter.next(curr.size());
         ii++;

         progressReporter.setMessage(String.format("Configurations created: %d.", currentIteration.size()));
      }
      // Shown only when the loop ended because of the stall limit.
      if (numTimesAttemptFailed >= MAX_ATTEMPTS_WITHOUT_PROGRESS) {
         sourcesReporter.showMessageDialog("Progress Stalled: Cancelling Search");
      }

      sourcesReporter.done();
      return currGroups;
   }

   /**
    * First exposure at the zero shutter offset, or null if none has one.
    * findCandidateSecondarySources dereferences the result directly.
    */
   protected PlannedExposure getPrimaryExposure(Collection<PlannedExposure> exps) {
      return exps.stream()
            .filter(e -> e.getShutterOffset().isZero())
            .findFirst()
            .orElse(null);
   }

   private Mask createInitialMask(PlannedConfiguration config, MsaShutterConflictModel conflictModel) {
      return fInstrumentModel.makeMaskForConfiguration(config.getShutterConfig(), conflictModel);
   }

   protected CandidateSecondarySources findCandidateSecondarySources(Collection<PlannedConfiguration> configs,
         List<Request> remainingRequests,
         PlanRule planRule, ProgressReporter reporter, boolean primaries) {
      // With nothing to place, an empty result is returned without building masks.
      if (remainingRequests.isEmpty()) {
         return new CandidateSecondarySources(new HashMap<>(), new HashMap<>(), primaries);
      }
      Map<PlannedConfiguration, Mask> masks = new HashMap<>();
      for (PlannedConfiguration config : configs) {
         Mask mask = createInitialMask(config, planRule.getShutterConflictModel());
         // Restrict to the primary or the filler mask.
         mask.applyMask(primaries ? planRule.getPrimaryMask() : planRule.getFillerMask());
         masks.put(config, mask);
      }
      Optional<ObservationRule> observationRule =
            remainingRequests.get(0).getRule().map(TargetSetRule::getObservationRule);
      var slitletPattern = observationRule.map(ObservationRule::getSlitlet)
            .orElse(List.of(fZeroShutterOffset));
      // The nod pattern is taken whenever the rule has one, with no check of the nodding flag.
      var ditherPattern = observationRule.map(ObservationRule::getNodPattern)
            .map(MsaSlitlet::getShutters)
            .orElse(List.of(fZeroShutterOffset));
      Set<Request> observedRequests = new HashSet<>();
      var observedSources = new HashMap<PlannedConfiguration, Set<Source>>();
      var shuttersToOpen = new HashMap<PlannedConfiguration, List<List<ShutterIndex>>>();
      // Contamination maps are cached per pointing, since configurations in a group may share one.
      Map<PointingAndOrient, Map<ShutterIndex, List<Source>>> shutterSourceMaps = new HashMap<>();
      int maxObjectsPerRun = configs.size();
      // With no observation rule this equals the configuration count, so for primaries, which
      // start one lower, no pass runs.
      int minNumberOfUses = observationRule.map(ObservationRule::getMinPointings).orElse(maxObjectsPerRun);
      // Count of configurations a source must fit in; primaries start one below the number of configurations.
      int numRuns = primaries ? maxObjectsPerRun - 1 : maxObjectsPerRun;
      // Example: 4 configurations, primaries, minimum 2: passes for 3 then 2, and a request that
      // still fits all 4 matches neither.
      for (; numRuns >= minNumberOfUses && !reporter.isCanceled(); numRuns--) {
         for (Request request : remainingRequests) {
            if (observedRequests.contains(request)) {
               continue;
            }
            List<PlannedConfiguration> configsWithCandidateSecondary = new ArrayList<>();
            Map<PlannedConfiguration, List<List<ShutterIndex>>> currentConfigShutterMap = new HashMap<>();
            for (PlannedConfiguration config : configs) {
               Mask configMask = masks.get(config);
               PointingAndOrient pp = getPrimaryExposure(config.getExposures()).getPointingAndOrient();
               Optional<ShutterIndex> baseShutter =
                     fMsaModel.skyToShutterLocation(request.getCoords(), pp);
               Map<ShutterIndex, List<Source>> shutterSourceMap = shutterSourceMaps
                     .computeIfAbsent(pp, this::calculateShutterSourceMap);
               if (baseShutter.isPresent() &&
                     !isRequestContaminated(shutterSourceMap, request.getSource(), pp) &&
                     isSlitletObservable(planRule, request, baseShutter.get(), pp, slitletPattern, ditherPattern, configMask, false)) {
                  configsWithCandidateSecondary.add(config);
                  currentConfigShutterMap
                        .computeIfAbsent(config, (k) -> new ArrayList<>())
                        .add(slitletPattern.stream()
                              .map(o -> baseShutter.get().offset(o))
                              .collect(Collectors.toList()));
               }
            }
            // Acceptance updates the shared masks, so later requests in this and the next passes
            // see those shutters as taken.
            if (configsWithCandidateSecondary.size() == numRuns) {
               // We have a match!
               observedRequests.add(request);
               configsWithCandidateSecondary.forEach(
                     config -> {
                        List<List<ShutterIndex>> configShutters = currentConfigShutterMap.get(config);
                        shuttersToOpen
                              .computeIfAbsent(config, (k) -> new ArrayList<>())
                              .addAll(configShutters);
                        observedSources
                              .computeIfAbsent(config, (k) -> new HashSet<>())
                              .add(request.getSource());
                        configShutters
                              .forEach(shutters -> shutters.forEach(shutter -> masks.get(config).maskConflictingShutters(shutter)));
                     });
            }
         }

      }
      return new CandidateSecondarySources(observedSources, shuttersToOpen, primaries);
   }

   private void addCandidateSecondarySources(CandidateSecondarySources candidateSources,
         MsaShutterConflictModel conflictModel) {
      if (candidateSources == null) {
         return;
      }
      for (PlannedConfiguration config : candidateSources.fShuttersToOpen.keySet()) {
         ModifiableConfiguration modifiedConfig =
               new ArrayConfiguration(config.getShutterConfig());
         ImmutableList.Builder<Collection<ShutterIndex>> slitletsInfo =
               ImmutableList.builder();
         Preconditions.checkArgument(!config.isPredefinedConfiguration());
         slitletsInfo.addAll(config.getSlitletsInformation(false));
         for (List<ShutterIndex> shuttersToOpen : candidateSources.fShuttersToOpen.get(config)) {
            slitletsInfo.add(shuttersToOpen);
            for (ShutterIndex shutter : shuttersToOpen) {
               assert (shutter.isValid());
               if (modifiedConfig.getShutterState(shutter) !=
                     ShutterState.STUCK_OPEN) {
                  modifiedConfig.setShutterState(shutter, ShutterState.OPEN);
               }
            }
         }
         config.setShutterConfig(modifiedConfig, false);
         // The new mask comes from the conflict model only, without the primary or filler
         // restriction used during the search.
         config.setMask(fInstrumentModel.makeMaskForConfiguration(modifiedConfig, conflictModel));
         if (candidateSources.fPrimaries) {
            config.setDrivers(Sets.union(config.getDrivers(),
                  candidateSources.fObservedSources.get(config)));
         } else {
            config.setFillers(Sets.union(config.getFillers(),
                  candidateSources.fObservedSources.get(config)));
         }
         config.setSlitletsInformation(slitletsInfo.build(), false);
      }
   }

   /**
    * Ordered union, a's elements first, with a null set treated as empty.
    */
   private static <T> Set<T> merge(Set<? extends T> a, Set<? extends T> b) {
      Set<T> merge = new LinkedHashSet<>(a == null ? ImmutableSet.of() : a);
      if (b != null) {
         merge.addAll(b);
      }
      return merge;
   }

   @Override
   public Set<PlannedConfiguration> completeGroup(PlanGroup group, PlanRule planRule,
         TimingInfo timingInfo, ProgressReporter progressReporter, String prefix) {
      List<Request> requests = new ArrayList<>();

      ProgressReporter towardRequests = progressReporter.newReporter("Generating requests", group.getPrimaries().size(), 0.3);
      int ruleIndex = 0;
      for (TargetSetRule rule : group.getPrimaries()) {
         towardRequests.next();
         // ruleIndex keeps counting through the fillers, so every rule in the group gets a
         // distinct index.
         rule.setRequests(targetSetRuleToRequests(rule, ruleIndex++));
         requests.addAll(rule.getRequests().stream().filter(r -> planRule.areWavelengthsCompatibleWithGratingFilters(r, true)).toList());
      }
      towardRequests.done();

      // When no primary request passes the wavelength filter, the plan rule is told to stop and
      // nothing is returned.
      if (requests.isEmpty()) {
         planRule.setTerminateNow();
         return ImmutableSet.of();
      }
      List<Request> completed = new ArrayList<>();
      logln(prefix, "Completing requests.");
      Collection<Collection<PlannedConfiguration>> currGroups =
            completeRequests(requests, planRule, completed,
                  group.getPrimaries().iterator().next(), timingInfo,
                  progressReporter, prefix);
      if (!progressReporter.isCanceled()) {
         ProgressReporter towardSecondaries = progressReporter.newReporter("Generating secondary requests", currGroups.size(), 0.3);
         for (Collection<PlannedConfiguration> configs : currGroups) {
            CandidateSecondarySources candidateSource = findCandidateSecondarySources(configs,
                  requests, planRule, progressReporter, true);
            addCandidateSecondarySources(candidateSource, planRule.getShutterConflictModel());
            towardSecondaries.next();
         }
         towardSecondaries.done();
      }

      List<Request> fillerRequests = new ArrayList<>();
      if (!group.getFillers().isEmpty() && !progressReporter.isCanceled()) {
         ProgressReporter towardFillers = progressReporter.newReporter("Generating filler requests", group.getFillers().size(), 0.3);
         logln(prefix, "Adding fillers.");
         for (TargetSetRule rule : group.getFillers()) {
            rule.setRequests(targetSetRuleToRequests(rule, ruleIndex++));
            fillerRequests.addAll(rule.getRequests().stream().filter(r -> planRule.areWavelengthsCompatibleWithGratingFilters(r, false)).toList());
            towardFillers.next();
         }

         towardFillers.done();
         for (Collection<PlannedConfiguration> configs : currGroups) {
            CandidateSecondarySources candidateSource = findCandidateSecondarySources(configs,
                  fillerRequests, planRule, progressReporter, false);
            addCandidateSecondarySources(candidateSource, planRule.getShutterConflictModel());
         }
         logln(prefix, "Done with fillers.");
      }
      Set<SourceCatalog> newCandidates = new LinkedHashSet<>();
      Set<Source> allCandidates = new LinkedHashSet<>();
      Set<TargetSetRule> priAndSec = merge(group.getPrimaries(), group.getFillers());
      ProgressReporter towardTSUpdates = progressReporter.newReporter("Collecting candidates", priAndSec.size(), 0.3);
      for (TargetSetRule rule : priAndSec) {
         if (rule.getCandidateSets() != null) {
            newCandidates.addAll(rule.getCandidateSets());
            for (SourceCatalog subsetToUpdate : rule.getCandidateSets()) {
               if (subsetToUpdate.getCandidates() != null) {
                  allCandidates
                        .addAll(subsetToUpdate.getCandidates());
               }
            }
         }
         // Target sets are updated after the candidates are collected. Requests are then cleared
         // so the rule no longer holds this pass's requests.
         rule.updateTargetSet();
         rule.setRequests(null);
         towardTSUpdates.next();
      }
      towardTSUpdates.done();
      logln(prefix, " updating target sets.");

      Set<PlannedConfiguration> configs = new LinkedHashSet<>();
      for (Collection<PlannedConfiguration> configGroup : currGroups) {
         configs.addAll(configGroup);
      }
      for (PlannedConfiguration config : configs) {
         for (PlannedExposure exp : config.getExposures()) {
            // With the flag on, each exposure's target set is rebuilt from every candidate of
            // every rule. Otherwise it keeps the drivers set by createConfig.
            if (fRecalculateTargetSetsBasedOnAllTargets) {
               Set<Source> targets =
                     MsaSearchEngine.forModel(fInstrumentModel)
                           .calculateTargetSet(allCandidates, exp.getPointingAndOrient(), config.getConfig());
               exp.setTargetSet(targets);
            }
            // All exposures share this one candidate set.
            exp.candidates = newCandidates;
         }
      }
      return configs;
   }

   @Override
   public void configGenerated(PlannedConfiguration config) {
   }

   @Override
   public void exposureGenerated(PlannedExposure exp) {
   }

   @Override
   public void planGenerated(Plan plan) {
      addNotes();
      if (fNoteWriter != null) {
         try {
            fNoteWriter.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Keeps the given list as is. The contamination checks read it.
    */
   public void setContaminationCheckSources(List<? extends Source> checkForContaminationSources) {
      fCheckForContaminationSources = checkForContaminationSources;
   }

   List<Request> shuffledSortedRequests(List<Request> filteredRequests, boolean doShuffle, boolean doSort) {
      // Works on a copy, so the caller's list keeps its order. The sort is stable and runs after
      // the shuffle, so with both enabled, requests of equal weight end in random order behind
      // heavier ones.
      List<Request> sortedRequests = new ArrayList<>(filteredRequests);
      if (doShuffle) {
         Collections.shuffle(sortedRequests);
      }
      if (doSort) {
         sortedRequests.sort(Comparator.comparingLong(Request::getWeight).reversed());
      }
      return sortedRequests;
   }

   /**
    * Result of findCandidateSecondarySources: per configuration, the sources placed and their
    * slitlet shutter lists, plus whether they count as primaries (drivers) or fillers.
    */
   static class CandidateSecondarySources {
      final Map<PlannedConfiguration, Set<Source>> fObservedSources;
      final Map<PlannedConfiguration, List<List<ShutterIndex>>> fShuttersToOpen;
      final boolean fPrimaries;

      CandidateSecondarySources(Map<PlannedConfiguration, Set<Source>> observedSources,
            Map<PlannedConfiguration, List<List<ShutterIndex>>> shuttersToOpen,
            boolean primaries) {
         fObservedSources = observedSources;
         fShuttersToOpen = shuttersToOpen;
         fPrimaries = primaries;
      }
   }
}
