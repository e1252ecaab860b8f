package edu.belsavel.libmpt.planner.strategy;

import static java.util.Collections.emptyList;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static java.util.stream.Stream.concat;
import static java.util.stream.Stream.empty;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ConfigurationMetaData;
import edu.belsavel.libmpt.configuration.MapConfigurationMetaData;
import edu.belsavel.libmpt.configuration.ShutterMetaData;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterOffset;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlanError;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.Request;
import edu.belsavel.libmpt.planner.Stat;
import edu.belsavel.libmpt.planner.TimingInfo;
import edu.belsavel.libmpt.planner.rules.ConcretePlanRule;
import edu.belsavel.libmpt.planner.rules.ObservationRule;
import edu.belsavel.libmpt.planner.rules.PlanGroup;
import edu.belsavel.libmpt.planner.rules.PlanRule;
import edu.belsavel.libmpt.planner.rules.TargetSetRule;
import edu.belsavel.libmpt.providers.MsaConfigurationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;

/**
 * One engine exists per instrument model and holds only that model. It maps catalog sources onto
 * MSA shutters, builds slitlets and shutter metadata, credits requests, and runs the
 * group-by-group strategy search that produces a plan.
 */
public class MsaSearchEngine {
	/**
	 * Plain HashMap cache; it is read and written only inside the synchronized forModel, which
	 * keeps it consistent across threads.
	 */
	private static final Map<InstrumentModel<? extends ShutterIndex>, MsaSearchEngine> sSearchEngines = new HashMap<>();

	private final InstrumentModel<? extends ShutterIndex> fInstrumentModel;

	private MsaSearchEngine(final InstrumentModel<? extends ShutterIndex> instrumentModel) {
		fInstrumentModel = instrumentModel;
	}

	/**
	 * Create or retrieve the search engine for the indicated instrument model. There is only one
	 * search engine per instrument model.
	 */
	public static synchronized MsaSearchEngine forModel(final InstrumentModel<? extends ShutterIndex> instrumentModel) {
		// Models that compare equal share one engine. Entries are never removed, so every engine
		// lives as long as the class.
		return sSearchEngines.computeIfAbsent(instrumentModel, MsaSearchEngine::new);
	}

	public static Plan generatePlanForRule(PlanRule planRule, ProgressReporter progressReporter) {
		// The rule's own name becomes the plan name; a null name is replaced by "p" plus the
		// plan's hash code further on.
		return forModel(planRule.getInstrumentModel()).generatePlanForRule(planRule, planRule.getName(), progressReporter);
	}

	/** Return an algorithm capable of automating observation planning. */
	public static MsaStrategy createStrategy(InstrumentModel model, String planName) {
		return new FieldAssesmentStrategy(model, planName);
	}

	/** Return an algorithm capable of automating observation planning. */
	public static FixedSlitStrategy createFixedSlitStrategy(InstrumentModel model, String planName) {
		return new FixedSlitStrategy(model, planName);
	}

	/** Return an algorithm capable of automating observation planning. */
	public static FixedPointingStrategy createFixedPointingStrategy(InstrumentModel model, String planName) {
		return new FixedPointingStrategy(model, planName);
	}

	/**
	 * Searches each unsatisfied group in turn and keeps the best-scoring candidate set per group.
	 * An exception stops the remaining groups, but configurations from finished groups are still
	 * named, given metadata and returned.
	 */
	public Plan generatePlanForRule(PlanRule planRule, String planName, ProgressReporter progressReporter) {

		// Prepare a Plan to hold any configurations that are generated.
		Plan plan = new Plan();
		plan.setPlanRule(planRule);
		plan.setPlannerSpecification(planRule.getPlannerSpecification());

		plan.setCatalog(plan.findCatalog());
		plan.setReferencePointing(plan.getCatalog() != null ? plan.getCatalog().getReferencePointing() : null);

		plan.setApa(planRule.getApa());
		plan.setTheta(planRule.getTheta());

		TimingInfo timingInfo = new TimingInfo();

		planRule.getConfigurationScript();

		// MOS fixed-slit mode takes precedence over fixed-pointing mode; otherwise the general
		// field-assessment strategy is used.
		FieldAssesmentStrategy strategy = planRule.isMosFsMode()
				? createFixedSlitStrategy(planRule.getInstrumentModel(), planName)
				: (planRule.isFixedPointingMode()
						? createFixedPointingStrategy(planRule.getInstrumentModel(), planName)
						: (FieldAssesmentStrategy) createStrategy(planRule.getInstrumentModel(), planName));

		strategy.fSaveHeatMapLocation = planRule.getHeatmapSaveDirectory();

		if (strategy instanceof FieldAssesmentStrategy && planRule instanceof ConcretePlanRule) {
			ConcretePlanRule concreteRule = (ConcretePlanRule) planRule;

			strategy.setSearchStepSize(concreteRule.getSearchStepSize());
			strategy.setUseWeights(concreteRule.shouldUseWeights());
			strategy.setEnableMonteCarlo(concreteRule.enabledMonteCarlo());
			strategy.setNumberOfMonteCarloShuffles(concreteRule.getNumberOfShuffles());
			// An empty list turns contamination checks off. Otherwise primary and optional filler
			// sources are merged, with equal sources kept once.
			if (planRule.getAllowContaminants()) {
				strategy.setContaminationCheckSources(emptyList());
			} else {
				strategy.setContaminationCheckSources(concat(concreteRule.getPrimaryCatalog().getSources().stream(),
						ofNullable(concreteRule.getFillerCatalog()).map(catalog -> catalog.getSources().stream()).orElse(empty()))
								.distinct().collect(toList()));
			}
		}

		final ProgressReporter groupsProgress = progressReporter.newReporter("Processing groups",
				planRule.getGroups().size(), 0.5);

		try {

			// Search one autoplan group at a time.
			for (PlanGroup planGroup : planRule.getGroups()) {
				// Cleared per group so that a stop requested during the previous group does not
				// end this group's search at once.
				planRule.setTerminateNow(false);
				if (planGroup.isSatisfied())
					continue;
				// Starting at 0 means a candidate set scoring 0 is never kept, so a group whose
				// iterations all score 0 adds no configurations.
				Double maxScore = 0d;
				Set<PlannedConfiguration> bestConfigsForThisPointing = ImmutableSet.of();

				final ProgressReporter iterationProgress = groupsProgress.newReporter("Iterating", 100, 1.0);

				// Search for the best configuration set for this planGroup.
				while (true) {
					strategy.nextIteration();

					Set<PlannedConfiguration> candidateConfigs = strategy.completeGroup(planGroup, planRule, timingInfo,
							iterationProgress, "");

					Stat stat = new Stat();
					Double score = strategy.score(candidateConfigs, stat);
					System.out.println(timingInfo);
					System.out.println("Number of sources per config:" + score + "; Configs: " + candidateConfigs.size());

					// A strict comparison keeps the earlier set when scores tie.
					if (score > maxScore) {

						// Found best set of configs for this planGroup. Remember them.
						maxScore = score;
						bestConfigsForThisPointing = candidateConfigs;

						// Without termination rules, the first improving set ends the search. That
						// break skips saving this iteration's stat and resetting the iteration
						// timer.
						if (planRule.getTerminationRules() == null || planRule.getTerminationRules().isEmpty()) {
							break; // Only take one configuration set per group.
						}
					}

					// Save the stat and reset counters.
					stat.setDuration(timingInfo.getSecondsLapsedForThisSolution());
					stat.setTotalDuration(timingInfo.getSecondsLapsedForThisPlan());
					plan.getStats().add(stat);
					timingInfo.resetIteration();

					iterationProgress.next();

					// Check for ways to terminate search and stop searching if requested by (a) user or
					// (b) plan rules.
					if (progressReporter.isCanceled() || planRule.shouldTerminate(plan.getConfigs(), timingInfo)) {
						break;
					}
				}

				iterationProgress.done();

				System.out.println("Final number of sources per config: " + maxScore + "; Configs: "
						+ bestConfigsForThisPointing.size());

				// Added even after a cancel. Later groups each still run one iteration before the
				// cancel check breaks their loop.
				plan.getConfigs().addAll(bestConfigsForThisPointing);
				groupsProgress.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Dump out partial results instead
			progressReporter.showMessageDialog("Generating plan failed to complete.\n\n" + e.getMessage());
		}

		groupsProgress.done();


		// Falls back to a hash-based name so the plan always has one.
		plan.setName(planName == null ? "p" + plan.hashCode() : planName);

		// Update configuration names, exposure names, and metadata
		final ProgressReporter metadataProgress = progressReporter.newReporter("Updating metadata",
				plan.getConfigs().size(), 0.5);
		// Renumbers configurations c1, c2, ... in plan order and recomputes every exposure's
		// metadata.
		updateConfigurationsAndExposures(plan.getConfigs(), true);
		metadataProgress.done();

		int count = 0;
		for (Stat stat : plan.getStats()) {
			// Stats are numbered from zero (s0, s1, ...), unlike configurations, which start at
			// c1.
			stat.setName("s" + count++);
		}

		strategy.planGenerated(plan);

		final Optional<Boolean> hadAnyGuideStars = planRule.getGuideStarService().hadAnyGuideStars();
		// An empty Optional means the service has no answer; the error is added only for an
		// explicit false.
		if (hadAnyGuideStars.isPresent() && !hadAnyGuideStars.get()) {
			plan.addError(new PlanError("No guide stars were found at any of the search pointings."));
		}

		return plan;
	}

	/**
	 * Generate the candidate set of target sources that could potentially be reached by the MSA at this
	 * position.
	 */
	public Map<MsaPoint, Source> candidateSetInMsaFrame(final Collection<? extends Source> catalog, final PointingAndOrient pointing) {
		// A null catalog or pointing yields an empty immutable map rather than an error.
		if (catalog == null || pointing == null) {
			return ImmutableMap.of();
		}
		final Map<MsaPoint, Source> candidateSetContainer = new HashMap<>();

		// The candidate set only contains sources that are viable at the current pointing of the telescope.
		for (Source source : catalog) {
			// Sources that do not map into the MSA are dropped. Two sources at equal MSA points
			// keep only the later one.
			fInstrumentModel.msaModel().skyToMsa(source.getCoords(), pointing)
					.ifPresent(msaPoint -> candidateSetContainer.put(msaPoint, source));
		}

		return candidateSetContainer;
	}

	/**
	 * Each background shutter takes the sources of a row neighbour that has sources and keeps its
	 * own reason. Passes are capped at the tallest slitlet height, e.g. 3 passes for a
	 * three-shutter slitlet. Metadata updates immediately, so a shutter grounded earlier in a pass
	 * can ground a later one.
	 */
	private void associateBackgroundShutters(
			final List<ShutterIndex> shuttersWithoutTargets,
			final MapConfigurationMetaData metaData,
			final MsaConfigurationProvider config) {
		if (!shuttersWithoutTargets.isEmpty()) {
			final int tallestSlitlet = findTallestSlitInConfiguration(config, false);

			// Try to ground the empty sites in the shuttersWithoutTargets list
			for (int iterationCount = 0; iterationCount < tallestSlitlet && !shuttersWithoutTargets.isEmpty(); ++iterationCount) {
				for (Iterator<ShutterIndex> iter = shuttersWithoutTargets.iterator(); iter.hasNext();) {
					final ShutterIndex shutterToGround = iter.next();
					final List<ShutterIndex> candidateSites = adjacentLocations(shutterToGround);
					final ShutterMetaData shutterMetadata = metaData.getShutterMetaData(shutterToGround);
					for (ShutterIndex candidateShutter : candidateSites) {
						final ShutterMetaData candidateShutterMetadata = metaData.getShutterMetaData(candidateShutter);
						if (!candidateShutterMetadata.getSources().isEmpty()) {
							// Found a shutter with sources, let's associate with this shutter.
							metaData.setShutterMetaData(shutterToGround,
									new ShutterMetaData(candidateShutterMetadata.getSources(), shutterMetadata.getReason()));
							iter.remove();
							break; // Quick exit
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the neighbours at row offsets -1 and +1, lower first, so the lower neighbour wins
	 * when both have sources.
	 */
	private List<ShutterIndex> adjacentLocations(final ShutterIndex shutterToGround) {
		final ShutterOffset lowerS = fInstrumentModel.shutterOffsetOf(0, -1);
		final ShutterOffset upperS = fInstrumentModel.shutterOffsetOf(0, +1);
		return ImmutableList.of(shutterToGround.offset(lowerS, false), shutterToGround.offset(upperS, false));
	}

	/**
	 * Find the tallest slitlet in the MsaConfiguration.
	 */
	public int findTallestSlitInConfiguration(final MsaConfigurationProvider config, final boolean singleShutterAllowed) {
		// With single shutters every slitlet has height 1, so no scan is needed; a configuration
		// with nothing open gives 0.
		if (singleShutterAllowed) {
			return 1;
		}

		return calculateConfigSlitlets(config, singleShutterAllowed).stream().mapToInt(Collection::size).max().orElse(0);
	}

	public List<Collection<ShutterIndex>> calculateConfigSlitlets(final MsaConfigurationProvider config,
			final boolean singleShutterAllowed) {
		return calculateConfigSlitlets(config.getShutterConfig(), singleShutterAllowed);
	}


	public static boolean useSingletonSlitlets(MsaConfigurationProvider config, boolean singleShutterAllowed) {
		// A null config gives false; all three conditions must hold.
		return config != null && config.isSingleShutterSlitletConfiguration() && singleShutterAllowed;
	}


	/**
	 * A planned-open or conflicting shutter joins the set of its -1 row neighbour when that
	 * neighbour was already included. This relies on locations() visiting that neighbour first.
	 * Several keys share one set, so distinct collapses them: open rows 5, 6, 7 in one column give
	 * three keys but one slitlet {5,6,7}.
	 */
	public List<Collection<ShutterIndex>> calculateConfigSlitlets(final Configuration config, final boolean singleShutterAllowed) {
		final Map<ShutterIndex, Set<ShutterIndex>> scratchSpace = new LinkedHashMap<>();

		final ShutterOffset previousS = fInstrumentModel.shutterOffsetOf(0, -1);
		fInstrumentModel.locations().forEach(location -> {
			final boolean include = config.getShutterState(location).isPlannedOpen() || config.getConflicts().contains(location);
			if (include) {
				// Extend the slitlet of the preceding shutter, if there is one, and record it for this location.
				final Set<ShutterIndex> slitlet = scratchSpace.get(location.offset(previousS, false));
				if (slitlet != null && !singleShutterAllowed) {
					slitlet.add(location);
					scratchSpace.put(location, slitlet);
				} else {
					// Start a new slitlet collection
					scratchSpace.put(location, Sets.newHashSet(location));
				}
			}
		});

		return scratchSpace.values().stream()
				.distinct()
				.collect(toList());
	}

	public void computeSlitlets(
			final Set<PlannedConfiguration> configurations,
			final boolean singleShutterAllowed) {
		// Each configuration gets its own slitlets, using the same single-shutter flag that is
		// stored with them.
		configurations.forEach(configuration -> {
			final List<Collection<ShutterIndex>> slitlets = calculateConfigSlitlets(configuration, singleShutterAllowed);
			configuration.setSlitletsInformation(slitlets, singleShutterAllowed);
		});
	}

	/**
	 * Calculate the meta data for a set of positioned sources that has been filtered based on the configuration state.
	 * @param config the {@link MsaConfigurationProvider}
	 * @param catalog the sources to position at this pointing.
	 * @param pointing the current pointing.
	 * @return the calculated metadata that reflects the positioned sources, including the background sites.
	 */
	public ConfigurationMetaData calculateMetaData(final MsaConfigurationProvider config,
			final Collection<? extends Source> catalog, final PointingAndOrient pointing, final boolean allowMultiShutterBackgroundSlitlets) {

		Map<MsaPoint, Source> candidateSet = candidateSetInMsaFrame(catalog, pointing);
		final Map<ShutterIndex, Set<Source>> sourcesByLocation = makeLocationSourceMap(candidateSet);

		return calculateMetaData(config, sourcesByLocation, allowMultiShutterBackgroundSlitlets);
	}

	/**
	 * Calculate the meta data for a set of positioned sources that has been filtered based on the configuration state.
	 * @param config the {@link MsaConfigurationProvider}
	 * @param sourcesByLocation the MSA sourcesByLocation that exist for this configuration. Most shutters will have an empty set.
	 * @return the calculated metadata that reflects the {@code sourcesByLocation}, including the background sites.
	 */
	public ConfigurationMetaData calculateMetaData(final MsaConfigurationProvider config,
			final Map<? extends ShutterIndex, Set<Source>> sourcesByLocation, final boolean allowMultiShutterBackgroundSlitlets) {
		final MapConfigurationMetaData metaData = new MapConfigurationMetaData();

		final List<ShutterIndex> shuttersWithoutTargets = new ArrayList<>();
		fInstrumentModel.locations().forEach(location -> {
			// Uses the same inclusion rule as calculateConfigSlitlets: planned open or in
			// conflict.
			final boolean include = config.getShutterConfig().getShutterState(location).isPlannedOpen() || config.getShutterConfig().getConflicts().contains(location);
			if (include) {
				// A fresh default set per location keeps background entries from sharing one
				// mutable set.
				final Set<Source> sources = sourcesByLocation.getOrDefault(location, Sets.newHashSet());

				// 0 sources gives background, 1 gives target, and more than 1 gives contaminated
				// target.
				if (sources.size() == 0) {
					metaData.setShutterMetaData(location, new ShutterMetaData(sources, ShutterMetaData.Reason.BACKGROUND));
					shuttersWithoutTargets.add(location);
				} else if (sources.size() == 1) {
					metaData.setShutterMetaData(location, new ShutterMetaData(sources, ShutterMetaData.Reason.TARGET));
				} else {
					metaData.setShutterMetaData(location, new ShutterMetaData(sources, ShutterMetaData.Reason.CONTAMINATED_TARGET));
				}
			}
		});

		// Background shutters take over the sources of an adjacent shutter.
		if (!allowMultiShutterBackgroundSlitlets) {
			associateBackgroundShutters(shuttersWithoutTargets, metaData, config);
		}

		return metaData;
	}

	/**
	 * Calculate the targetSet of sources that can be observed at this configuration
	 * @param catalog the catalog to match to
	 * @param pointing The current pointing so we can determine which sources are hit.
	 * @param config the {@link Configuration}
	 * @return Return the sources in the targetSet, which may be a subset of the catalog sources.
	 */
	public Set<Source> calculateTargetSet(final Collection<? extends Source> catalog, final PointingAndOrient pointing,
			final Configuration config) {
		final Set<ShutterIndex> conflicts = config.getConflicts();
		// Uses the actual open state, not the planned one; conflicts count as hits. This is a
		// parallel stream, so config and the MSA model are read from several threads.
		return catalog.parallelStream().filter(source -> fInstrumentModel.msaModel().skyToShutterLocation(source.getCoords(), pointing)
				.map(spatial -> config.getShutterState(spatial).isOpen() || conflicts.contains(spatial))
				.orElse(false))
				.collect(toSet());
	}


	/**
	 * Update the {@link PlannedConfiguration} and {@link PlannedExposure} objects in this plan.
	 * <p>
	 * These objects require mutation after they are created and added to plan.
	 */
	public void updateConfigurationsAndExposures(final Collection<PlannedConfiguration> configs, final boolean reNumber) {
		// Numbering is one-based. With reNumber false, configuration names are kept, but exposures
		// are still renamed.
		int num = 1;
		for (PlannedConfiguration c : configs) {
			if (reNumber) {
				c.setName("c" + num++);
			}

			int exposureNum = 0;
			for (PlannedExposure exposure : c.getExposures()) {
				int node = exposure.getNodNumber();

				// Only the first (or only) nod gets an increment on the exposure
				// name - nodReps in the same position should have identical sets of sources.
				if (node < 2) {
					exposureNum++;
				}
				exposure.setName(c.getName() + "e" + exposureNum + (node == 0 ? "" : "n" + node));

				// Multi-shutter background slitlets are always disallowed here, so background
				// shutters are grounded to neighbour sources.
				exposure.metaData = calculateMetaData(c, exposure.getTargetSet(), exposure.getPointingAndOrient(), false);
			}
		}
	}

	boolean isRequestInSweetSpot(Request request, PointingAndOrient pointing) {
		// A missing rule or tolerance means zero tolerance.
		double sweetSpotTolerance = request.getRule().map(TargetSetRule::getObservationRule)
				.map(ObservationRule::getSweetSpotTolerance).orElse(0d);
		return fInstrumentModel.msaModel().isSourceInSweetSpot(request.getSource().getCoords(), pointing, sweetSpotTolerance);
	}

	List<Request> filterRequestsForPointing(Collection<Request> requests, PointingAndOrient pointing) {
		return requests.stream().filter(request -> isRequestInSweetSpot(request, pointing)).collect(toList());
	}

	/**
	 * Given a planned config, loop over the exposures and update each request, and return all requests that are
	 * fulfilled by this configuration
	 */
	public List<Request> updateRequests(final List<Request> requests, final PlannedConfiguration config,
			final ProgressReporter progressReporter) {
		final ProgressReporter requestsReporter = progressReporter.newReporter("Updating requests", config.getExposures().size(), 1.0);
		final List<Request> completedRequests = new Vector<>();

		for (PlannedExposure exp : config.getExposures()) {
			// Only requests in the sweet spot at this exposure's pointing are credited.
			final List<Request> localRequests = filterRequestsForPointing(requests, exp.getPointingAndOrient());

			for (Request request : localRequests) {
				final Optional<? extends ShutterIndex> msaSpatial = fInstrumentModel.msaModel()
						.skyToShutterLocation(request.getSource().getCoords(), exp.getPointingAndOrient());
				// Assumes every sweet-spot source maps to a shutter. With assertions off, an empty
				// result makes get() throw.
				assert msaSpatial.isPresent();
				final boolean open = config.getShutterConfig().getShutterState(msaSpatial.get()).isOpen();
				if (open) {
					request.getObservedLocations().add(msaSpatial.get());
				}
			}
			requestsReporter.next();
		}

		// Every complete request in the list is returned, including any that were already complete
		// before this configuration. Complete requests must have a rule.
		for (Request r : requests) {
			if (r.isComplete()) {
				completedRequests.add(r);
				r.getRule().get().addCompleted(r.getCandidateSet(), r.getSource());
			}
		}

		requestsReporter.done();
		return completedRequests;
	}

	/**
	 * Convenience method, converts a set of all positioned sources to a map of filtered slits to the
	 * corresponding positioned sources.
	 */
	public Map<ShutterIndex, Set<Source>> makeLocationSourceMap(final Collection<? extends Source> catalog, final PointingAndOrient pointing) {
		final Map<MsaPoint, Source> candidateSet = candidateSetInMsaFrame(catalog, pointing);
		return makeLocationSourceMap(candidateSet);
	}

	/**
	 * Convenience method, converts a set of all positioned sources to a map of filtered slits to the
	 * corresponding positioned sources.
	 */
	public Map<ShutterIndex, Set<Source>> makeLocationSourceMap(final Map<MsaPoint, Source> candidates) {
		final Map<ShutterIndex, Set<Source>> msaSourcesMap = new HashMap<>();

		// Make a map of all the sources at each slit
		for (Entry<MsaPoint, Source> entry : candidates.entrySet()) {
			// Sources that fall in no shutter are collected under a null key.
			ShutterIndex location = fInstrumentModel.msaModel().findShutterForPoint(entry.getKey()).orElse(null);
			Set<Source> slit = msaSourcesMap.get(location);
			if (slit == null) {
				slit = Sets.newHashSet(entry.getValue());
				msaSourcesMap.put(location, slit);
			} else {
				slit.add(entry.getValue());
			}
		}

		return msaSourcesMap;
	}
}
