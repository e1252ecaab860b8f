/*
 * Plans configurations at a list of fixed pointings taken from the plan rule instead of searching
 * for them. createSortedCoarseHeatMap moves the reference pointing and orient to each fixed
 * pointing and ranks the resulting heat map entries by count. getObservableSources accepts a
 * request only if it lands on an observable shutter at every fixed pointing of the observation
 * rule. It keeps one mask per fixed pointing, which areAllFixedPointingsObservable creates and
 * updateMasksForObservedDitherPoints then marks, so requests earlier in the list take shutters
 * first. getReappliedConfigs builds one configuration per fixed pointing.
 */
package edu.belsavel.libmpt.planner.strategy;

import com.google.common.collect.ImmutableList;

import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterOffset;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.PointingSpecification;
import edu.belsavel.libmpt.planner.Request;
import edu.belsavel.libmpt.planner.rules.ObservationRule;
import edu.belsavel.libmpt.planner.rules.PlanRule;
import edu.belsavel.util.angle.Angle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class FixedPointingStrategy extends FieldAssesmentStrategy {

	//
	// Constructors
	//

	public FixedPointingStrategy(InstrumentModel msaModel, String planName) {
		super(msaModel, planName);
	}

	@Override
	protected Collection<HeatMapEntry> createSortedCoarseHeatMap(
			SearchArea extent,
			List<Request> requests,
			PointingSpecification orientDefinition,
			PlanRule planRule,
			ProgressReporter progressReporter,
			String targetId,
			Filter defaultFilter) {

		// Use the fixed pointings from the plan rule instead of solving for pointings.

		List<HeatMapEntry> heatMapEntries = new ArrayList<>();
		// Each fixed pointing of the plan rule's pointing specification becomes one candidate, in
		// the specification's order.
		List<MsaCoords> initialPointings = planRule.getPlannerSpecification().getPointingSpecification().getFixedPointings().stream().map(MsaCoords::fromCoords).toList();
		// Note that we're really ignoring the "tiling"
		Collection<PointingAndOrient> tiledPointingsForHeatMap = calculatePointingsForHeatMap(initialPointings, orientDefinition, defaultFilter);
		// The heat map is computed only over these candidates, so each fixed pointing yields at
		// most one entry to rank.
		Collection<HeatMapEntry> heatMap = calculateHeatMap(requests, tiledPointingsForHeatMap, planRule, progressReporter, heatMapEntries, targetId);
		// Entries the comparator ranks as equal are all kept, in the order of the fixed pointings.
		return ImmutableList.sortedCopyOf(new HeatMapEntryByCountComparator(), heatMap);

	}

	/**
	 * Every result keeps the reference pointing's v3pa, theta and filter and is moved to one fixed
	 * pointing, in input order; an empty list gives an empty result.
	 */
	public Collection<PointingAndOrient> calculatePointingsForHeatMap(List<MsaCoords> initialPointings, PointingSpecification orientDefinition, Filter defaultFilter) {

		ImmutableList.Builder<PointingAndOrient> builder = ImmutableList.builder();

		// Translates the reference pointing to each of the fixed pointings.
		    MsaCoords reference = MsaCoords.fromCoords(orientDefinition.getReferencePointing());
		    Angle v3pa = orientDefinition.getV3pa();
		    Angle theta = orientDefinition.getTheta();
            PointingAndOrient initialPointing = new PointingAndOrient(fMsaModel, reference, v3pa, theta, defaultFilter);

		    for (MsaCoords initial : initialPointings) {
                builder.add(initialPointing.translatedTo(fMsaModel, initial));
		    }

		return builder.build();
	}

	@Override
	Collection<Request> getObservableSources(
			List<Request> requests,
			PointingAndOrient pointing,
			PlanRule planRule,
			Optional<ObservationRule> maybeObservationRule,
			List<ShutterOffset> jitteredOffsets,
			List<ShutterOffset> dithersOffsets,
			Map<ShutterIndex, List<Source>> shutterSourceMap,
			Mask mask) {
		// A request is observable only if it is observable at every fixed pointing;
		// masks are tracked separately for each fixed pointing.
		Collection<Request> observableSources = new LinkedHashSet<>();
		// Masks are keyed by fixed pointing, which relies on MsaCoords equality, and live only for
		// this call, so each call starts again from the given mask.
		Map<MsaCoords, Mask> masksAtEachFixedPointing = new LinkedHashMap<>();

		// Without an observation rule, only the current pointing is checked.
		List<MsaCoords> fixedPointings = maybeObservationRule.map(r -> r.getFixedPointings()).orElse(List.of(pointing.getPointing()));

		for (Request request : requests) {
			// The contains check skips repeats of a request already accepted in this call.
			if (!observableSources.contains(request)
					&& !isRequestContaminated(shutterSourceMap, request.getSource(), pointing)
					&& areAllFixedPointingsObservable(planRule, request, pointing, fixedPointings, jitteredOffsets, dithersOffsets, mask, masksAtEachFixedPointing)) {

				// Runs only after acceptance, so later requests in the list see the shutters this
				// one occupies at every fixed pointing.
				updateMasksForObservedDitherPoints(request, pointing, fixedPointings, jitteredOffsets, masksAtEachFixedPointing);
				observableSources.add(request);
			}
		}
		logln("Found ", observableSources.size(), " sources.");

		return observableSources;
	}

	private boolean areAllFixedPointingsObservable(PlanRule planRule,
			Request request,
			PointingAndOrient pointing,
			Collection<MsaCoords> fixedPointings,
			Collection<ShutterOffset> jittersOffsets,
			Collection<ShutterOffset> dithersOffsets,
			Mask initialMask,
			Map<MsaCoords, Mask> masksAtEachFixedPointing) {

		// allMatch stops at the first failing pointing, and an empty pointing list counts as
		// observable. When it returns true, every pointing was checked, so each one has a mask in
		// the map.
		return fixedPointings.stream().allMatch(
				fixedPointing -> isRequestObservableAtFixedPointing(planRule, request, fixedPointing, pointing, jittersOffsets, dithersOffsets, initialMask, masksAtEachFixedPointing)
				);
	}

	private boolean isRequestObservableAtFixedPointing(PlanRule planRule, Request request, MsaCoords fixedPointing, PointingAndOrient pointing, Collection<ShutterOffset> jittersOffsets, Collection<ShutterOffset> dithersOffsets, Mask initialMask, Map<MsaCoords, Mask> masksAtEachFixedPointing) {
		// The first lookup of a pointing stores initialMask.copy(), and later requests in the same
		// call reuse and see the changes to that stored mask.
		Mask mask = masksAtEachFixedPointing.computeIfAbsent(fixedPointing, key -> initialMask.copy());

		// move the pointing to this fixed pointing
		PointingAndOrient movedPtg = pointing;
		// The translation is skipped when the fixed pointing is already the current one.
		if (!fixedPointing.equals(pointing.getPointing())) {
			movedPtg = pointing.translatedTo(fMsaModel, fixedPointing);
		}

		// No shutter at this pointing means the request is not observable here.
		ShutterIndex shutterIndex = fMsaModel.skyToShutterLocation(request.getCoords(), movedPtg).orElse(null);

		return (shutterIndex != null && isSlitletObservable(planRule, request, shutterIndex, movedPtg, jittersOffsets, dithersOffsets, mask, true));
	}

	private void updateMasksForObservedDitherPoints(Request request,
			PointingAndOrient pointing,
			Collection<MsaCoords> fixedPointings,
			Collection<ShutterOffset> jittersOffsets,
			Map<MsaCoords, Mask> masksAtEachFixedPointing) {

		// update the masks for all shutters allocated to this object
		// at each of the fixed pointings.
		for (MsaCoords fixedPointing : fixedPointings) {
			PointingAndOrient movedPtg = pointing;
			if (!fixedPointing.equals(movedPtg.getPointing())) {
				movedPtg = pointing.translatedTo(fMsaModel, fixedPointing);
			}
			ShutterIndex shutterIndex = fMsaModel.skyToShutterLocation(request.getCoords(), movedPtg).orElse(null);
			// The mask is present because areAllFixedPointingsObservable evaluated every fixed
			// pointing before this request was accepted.
			Mask mask = masksAtEachFixedPointing.get(fixedPointing);
			for (ShutterOffset shutterOffset : jittersOffsets) {
				// Each jitter offset is applied to the request's own shutter at this pointing, and
				// the shutters in conflict with it are masked.
				ShutterIndex observedShutterIndex = shutterIndex.offset(shutterOffset);
				assert(observedShutterIndex.isValid());
				mask.maskConflictingShutters(observedShutterIndex);
			}
		}
	}

	/**
	 * Builds one configuration per fixed pointing of the rule, each at zero shutter offset with
	 * the same requests and fixed slit; the set drops any configuration equal to one already
	 * added.
	 */
	@Override
	Collection<PlannedConfiguration> getReappliedConfigs(ObservationRule rule, PointingAndOrient pointing, Collection<ShutterOffset> jittersBodyFrame, Collection<ShutterOffset> dithersBodyFrame, Collection<Request> configuredRequests, PlanRule planRule, Configuration.FixedSlit fixedSlit) {
		Collection<PlannedConfiguration> reappliedConfigs = new LinkedHashSet<>();

		for (MsaCoords fixedPointing : rule.getFixedPointings()) {
			PointingAndOrient movedPointing = pointing.translatedTo(fMsaModel, fixedPointing);
			reappliedConfigs.add(createConfig(movedPointing, fZeroShutterOffset, jittersBodyFrame, dithersBodyFrame, configuredRequests, planRule, fixedSlit ));
		}

		return  reappliedConfigs;
	}

}
