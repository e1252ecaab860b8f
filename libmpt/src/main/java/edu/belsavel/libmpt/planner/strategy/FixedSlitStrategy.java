/*
 * Plans fixed-slit observations by walking the source/slit pairs of the slit search specification
 * in order. For each pair, completeSomeRequests asks generatePointing for a pointing.
 * generatePointing takes pointings from the shared queue fPointings, refills it through
 * calculatePointings and the one-entry heat map of calculateSlitPointingsForHeatMap, and throws
 * away pointings without guide stars. A configuration carrying the pair's FixedSlit is then made.
 * completeRequests moves observed requests from the request list to the completed list, stops
 * after too many rounds in a row without progress, and reports the pairs that found no source or
 * no guide star.
 */
package edu.belsavel.libmpt.planner.strategy;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSortedSet;

import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.MptLogger;
import edu.belsavel.libmpt.planner.PointingSpecification;
import edu.belsavel.libmpt.planner.Request;
import edu.belsavel.libmpt.planner.TimingInfo;
import edu.belsavel.libmpt.planner.rules.PlanRule;
import edu.belsavel.libmpt.planner.rules.TargetSetRule;
import edu.belsavel.libmpt.planner.specification.SlitSearchSpecification;
import edu.belsavel.libmpt.planner.specification.SlitSearchSpecification.SlitSourcePair;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.libmpt.utilities.SkyUtil;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.siaf.SiafEntry;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.stream.Collectors;

public class FixedSlitStrategy extends FieldAssesmentStrategy {

	//
	// Constructors
	//

	public FixedSlitStrategy(InstrumentModel msaModel, String planName) {
		super(msaModel, planName);
	}

	@Override
	Collection<Collection<PlannedConfiguration>> completeRequests(
			List<Request> requests,
			PlanRule planRule,
			List<Request> completedRequests,
			TargetSetRule targetSetRule,
			TimingInfo timingInfo,
			ProgressReporter progressReporter,
			String carryForwardTag) {
    	// Cycles through all source/slit pairs of the slit search specification.
		Set<PlannedConfiguration> planned = new LinkedHashSet<>();
		// Counts only successful rounds, so failed rounds reuse the same tag; with carryForwardTag
		// "t" the first rounds are tagged "tcr0" until one succeeds.
		int configurations = 0;
		ProgressReporter sourcesReporter = progressReporter.newReporter("Observed sources", requests.size(), 1.0);
		Collection<Collection<PlannedConfiguration>> configs = new ArrayList<>();

		// Consecutive rounds that produced no configuration; a round with no guide star (null)
		// neither raises nor resets it.
		int dryruns = 0;
		ListIterator<SlitSourcePair> slitSearchSpecs = planRule.getPlannerSpecification().getSlitSearchSpecification().getSlitSourcePairs().listIterator();
		List<SlitSourcePair> noSource = new ArrayList<>();
		List<SlitSourcePair> noGuideStar = new ArrayList<>();
		// Besides running out of pairs, the loop ends on cancel, when no requests remain, when the
		// plan rule asks to stop, or when the stall limit is reached.
		while (	slitSearchSpecs.hasNext()
				&& !progressReporter.isCanceled()
				&& !requests.isEmpty()
				&& !planRule.shouldTerminate(planned, timingInfo)
				&& dryruns < MAX_ATTEMPTS_WITHOUT_PROGRESS
				)
		{
			String newTag = carryForwardTag + "cr" + configurations;

			SlitSourcePair sourcePair = slitSearchSpecs.next();
			Collection<PlannedConfiguration> configsThisRound = completeSomeRequests(sourcePair, requests, planRule, targetSetRule, sourcesReporter, newTag);
			// A null result means no pointing was usable, while an empty result means a pointing
			// was found but it observed nothing.
			if (configsThisRound == null) {
				// In fixed slit use case, null indicates no pointing with guide stars.
				noGuideStar.add(sourcePair);
			} else if (configsThisRound.isEmpty()) {
				// Too many pairings in a row without any observed source stall the search.
				dryruns++;
				noSource.add(sourcePair);
			} else {
				dryruns = 0;
				planned.addAll(configsThisRound);
				configs.add(configsThisRound);

				// Capture all the sources that have just been observed.
				Collection<Request> justCompleted = calculateCompletedRequests(requests, configsThisRound, sourcesReporter);
				requests.removeAll(justCompleted);
				completedRequests.addAll(justCompleted);
				sourcesReporter.next(justCompleted.size());

				configurations++;

	            progressReporter.setMessage(String.format("Configurations created: %d.", planned.size()));
			}
		}
		// Reported after the loop, so the dialog appears once even though the loop has already
		// stopped.
		if (dryruns >= MAX_ATTEMPTS_WITHOUT_PROGRESS) {
			sourcesReporter.showMessageDialog("Progress Stalled: Cancelling Search");
		}
		if (!noSource.isEmpty()) {
			sourcesReporter.showMessageDialog("No sources found in open shutters for the following source-slit pairings:\n\n"
					+ noSource.stream().map(p -> "MSA Source " + p.getSourceId().toString() + " "
							+ p.getSlit().toString())
							.collect(Collectors.joining("\n"))
					+ "\n\n No configurations generated for these.");
		}

		if (!noGuideStar.isEmpty()) {
			sourcesReporter.showMessageDialog("Pointings for the following source-slit pairings have no guidestar availability:\n\n"
					+ noGuideStar.stream().map(p -> "MSA Source " + p.getSourceId().toString() + " "
							+ p.getSlit().toString())
							.collect(Collectors.joining("\n"))
					+ "\n\n No configurations generated for these.");
		}
		sourcesReporter.done();
		return configs;
	}

	protected Collection<PlannedConfiguration> completeSomeRequests(
			SlitSourcePair slitSearchSpec,
			List<Request> requests,
			PlanRule planRule,
			TargetSetRule targetSetRule,
			ProgressReporter progressReporter,
			String carryForwardTag) {

		logln(carryForwardTag, " generating pointing.");

		PointingAndOrient pointingAndOrient = generatePointing(slitSearchSpec, planRule, requests, progressReporter, carryForwardTag);

		// A null pointing covers an exhausted queue as well as a cancel inside generatePointing;
		// both reach the caller as null.
		if (pointingAndOrient == null) {
			// no pointing with guide stars
			return null;
		}

		// The fixed slit takes the SIAF entry named by the pair's slit together with the pair's
		// coordinates and source id.
		Configuration.FixedSlit fixedSlit = new Configuration.FixedSlit(sPRD_MANAGER.getSiaf().getByName(slitSearchSpec.getSlit()), slitSearchSpec.getCoords(), slitSearchSpec.getSourceId());

		logln(carryForwardTag, " making config for ", pointingAndOrient.getDispStep(), ", ", pointingAndOrient.getSpatStep(), "; ", pointingAndOrient.getOffset());

		return makeConfig(requests, pointingAndOrient, targetSetRule, planRule, progressReporter, carryForwardTag, fixedSlit);
	}

	/**
	 * Returns the next queued pointing with guide stars, or null if the queue runs out or the
	 * search is canceled.
	 */
	public PointingAndOrient generatePointing(SlitSearchSpecification.SlitSourcePair slitSearchSpec, PlanRule planRule, List<Request> requests, ProgressReporter progressReporter, String carryForwardTag) {

		// Recalculate the pointings when none are left or the request list has shrunk.
		if (fPointings.isEmpty() || fLastNumberOfRequest > requests.size()) {
			fLastNumberOfRequest = requests.size();
			fPointings.clear();

			calculatePointings(slitSearchSpec, requests, planRule.getOrientSpecification(), planRule, progressReporter, carryForwardTag, planRule.getTransformationFilter());
		}

		GuideStarService gsService = planRule.getGuideStarService();
		PointingAndOrient pointingAndOrient = fPointings.poll();
		// Pointings without guide stars are dropped from the queue for good, and the warning
		// starts once the service's count of such pointings in a row passes its threshold.
		while (pointingAndOrient != null && !gsService.hasGuideStars(pointingAndOrient)) {
			MptLogger.logger.info(String.format("Rejecting heatmap pointing (%s,%s) because no guide stars are available", pointingAndOrient.getRa(), pointingAndOrient.getDec()));
			if (gsService.getPointingsSinceLastFoundGuideStars() > GuideStarService.MAX_SEQUENTIAL_POINTINGS_WITH_NO_GS_BEFORE_WARNING) {
				progressReporter.setMessage(String.format("%s pointings have been checked\nwithout finding any guide stars.\nIt is unlikely that any stars will be found.\n", gsService.getPointingsSinceLastFoundGuideStars()));
			}
			if (progressReporter.isCanceled()) { return null; };
			pointingAndOrient = fPointings.poll();
		}
		return pointingAndOrient;
	}

	private void calculatePointings(
			SlitSearchSpecification.SlitSourcePair slitSearchSpec,
			List<Request> requests,
			PointingSpecification orientDefinition,
			PlanRule planRule,
			ProgressReporter progressReporter,
			String targetTag,
			Filter defaultFilter)
	 {
		// A null orient definition or an empty request list throws before any heat map work
		// starts.
		Preconditions.checkNotNull(orientDefinition);
		Preconditions.checkArgument(!requests.isEmpty());

		// Create a heat map for the requests.
		ProgressReporter childReporter = progressReporter.newReporter("Generating pointings for "+requests.size()+" requests", 1, .5);
		Collection<HeatMapEntry> sortedHeatMap = createSortedCoarseHeatMap(slitSearchSpec, requests, orientDefinition, planRule, childReporter, "coarse"+targetTag, defaultFilter);
		childReporter.done();

		// The queue is filled only when fSkipFineSearch is set and the heat map is non-empty;
		// otherwise fPointings stays empty and generatePointing returns null for this pair.
		if (fSkipFineSearch && !sortedHeatMap.isEmpty()) {
			MptLogger.logger.info("Score in coarse heat map: "+(sortedHeatMap.iterator().next().count)+" at this location: "+(sortedHeatMap.iterator().next().pointingAndOrient.getPointing()));
			for (HeatMapEntry entry : sortedHeatMap) {
				fPointings.add(entry.pointingAndOrient);
			}
		}

	}

	protected Collection<HeatMapEntry> createSortedCoarseHeatMap(
			SlitSourcePair slitSearchSpec,
			List<Request> requests,
			PointingSpecification orientDefinition,
			PlanRule planRule,
			ProgressReporter progressReporter,
			String targetTag,
			Filter defaultFilter) {

		List<HeatMapEntry> heatMapEntries = new ArrayList<>();
		double stepSize = getSearchStepSize();
			Collection<PointingAndOrient> coarsePs = calculateSlitPointingsForHeatMap(slitSearchSpec, orientDefinition, stepSize, defaultFilter);
		Collection<HeatMapEntry> heatMap = calculateHeatMap(requests, coarsePs, planRule, progressReporter, heatMapEntries, targetTag);

		// The sorted set keeps a single entry among those its comparator ranks equal; here there
		// is only one candidate pointing.
		return ImmutableSortedSet.copyOf(new HeatMapEntryByCountComparator(), heatMap);
	}

	// Calculates the single pointing that places the source of the pair
	// on the reference point of its fixed slit.
	public Collection<PointingAndOrient> calculateSlitPointingsForHeatMap(
		SlitSourcePair slitSearchSpec,
		PointingSpecification orientDefinition,
		double stepSize,
		Filter defaultFilter) {

		// A single slit pointing is a grid of one step along each axis.
		fLastDispSteps = 1;
		fLastSpatSteps = 1;

	    MsaCoords reference = MsaCoords.fromCoords(orientDefinition.getReferencePointing());
	    Angle v3pa = orientDefinition.getV3pa();
	    Angle theta = orientDefinition.getTheta();
	    // Apply default filter transform to pointing
		PointingAndOrient refPointingAndOrient = new PointingAndOrient(fMsaModel, reference, v3pa, theta, defaultFilter);

		// 1) Get the source
		// 2) Center the pointing on the source
		// 3) Move to the slit reference point
		// 4) Get the source offset from the slit reference point
		// 5) Add that back to the centered pointing

		Coords coordsOnTargetList = slitSearchSpec.getCoords();
		// The source position in arcseconds, to compare with the slit reference point on the sky.
		Point2D.Double targetList = new Point2D.Double(coordsOnTargetList.ra().inArcsecs(), coordsOnTargetList.dec().inArcsecs());
		PointingAndOrient exactObjectOnCenter = refPointingAndOrient.translatedTo(fMsaModel, MsaCoords.fromCoords(coordsOnTargetList));
		SiafEntry entry = sPRD_MANAGER.getSiafEntries().getByName(slitSearchSpec.getSlit());
		Point2D.Double v2v3 = new Point2D.Double(entry.V2Ref.inDegrees(), entry.V3Ref.inDegrees());
		// The slit's V2/V3 reference point, in degrees, projected onto the sky for the pointing
		// centered on the source.
		Coords onSkyCoords = fMsaModel.v2v3DegreesToSky(v2v3, exactObjectOnCenter).getCoords();
		// Offset in arcseconds from the projected slit reference point to the source, with the RA
		// part wrapped and scaled by cos(Dec).
		Point2D.Double currentPositionOffset = offsetBetweenSkyPoints(new Point2D.Double(onSkyCoords.ra().inArcsecs(), onSkyCoords.dec().inArcsecs()), targetList);
		Point2D.Double centeredPositionOffset = SkyUtil.offsetSkyPoint(exactObjectOnCenter.getPointing().asPoint(), currentPositionOffset);

		return List.of(refPointingAndOrient.translatedTo(fMsaModel, MsaCoords.arcsecs(centeredPositionOffset)));
	}

	/**
	 * Wraps the RA difference into [-180°, 180°) in arcseconds before scaling by the cosine of the
	 * position's Dec. Example: position RA 3600 (1°), center RA 1292400 (359°): 3600 − 1292400 +
	 * 1944000 = 655200, mod 1296000 = 655200, minus 648000 gives 7200″ (2°), not −358°.
	 */
	private static Point2D.Double offsetBetweenSkyPoints(Point2D.Double center, Point2D.Double position) {
		return new Point2D.Double((((position.x - center.x + 540 * 3600) % (360 * 3600)) - 180*3600) * Math.cos(Math.toRadians(position.y / 3600)), position.y - center.y);
	}

}
