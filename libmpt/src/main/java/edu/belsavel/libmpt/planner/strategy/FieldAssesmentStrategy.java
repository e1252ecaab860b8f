/*
 * Chooses telescope pointings for a planning rule by scoring a grid of candidate pointings over a
 * search area and handing them out best first. calculatePointings builds a coarse grid with
 * calculatePointingsForHeatMap, scores every grid point in parallel through calculateHeatMap and
 * findBestSourceSequence, and ranks the results with HeatMapEntryByCountComparator. When
 * fSkipFineSearch is set, the ranked coarse pointings go straight into the fPointings queue;
 * otherwise finer grids around the top coarse entries are scored and their ranked results are
 * queued instead. generatePointing refills that queue when it is empty or the request list has
 * shrunk, then pops entries until one has guide stars. Before scoring, the instrument mask is
 * rebuilt from the current shutter configuration, and with Monte Carlo enabled, source selection
 * and secondary-source search repeat on shuffled input and keep the highest score.
 */
package edu.belsavel.libmpt.planner.strategy;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.MptLogger;
import edu.belsavel.libmpt.planner.PointingSpecification;
import edu.belsavel.libmpt.planner.Request;
import edu.belsavel.libmpt.planner.rules.PlanRule;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.libmpt.utilities.SkyUtil;
import edu.belsavel.utilities.csv.CSVWriter;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;
import nom.tam.util.BufferedFile;

public class FieldAssesmentStrategy extends AbstractStrategy {

	/**
	 * Spacing of the coarse grid, passed as the step size to SearchArea.getXSteps/getYSteps and
	 * added per step to the area's bottom-corner offset, so it shares that offset's units.
	 */
	private Double searchStepSize = 30.0;

	/**
	 * Step size for the fine grids built around top coarse entries; used only when fSkipFineSearch
	 * is false.
	 */
	public Double fFineStepSize = 0.03;
	public Double fFineSearchRadius = 0.66;
	/**
	 * Upper bound of the random offset added to each coarse grid coordinate; 0 places every point
	 * exactly on the grid.
	 */
	public Double fCoarseJitter = 0.0;
	public Double fFineJitter = 0.0;
	/**
	 * Divisor of the V3PA span in arcseconds when counting orient steps for the fine search.
	 */
	public Double fOrientStepSize = 36.0;
	/**
	 * How many of the highest-ranked coarse entries get a fine grid on each orient step.
	 */
	public int fCoarsePointingsToAnalyze = 1;
	/**
	 * When true, calculatePointings queues the ranked coarse entries directly and never builds
	 * fine grids.
	 */
	public boolean fSkipFineSearch = true;

	/**
	 * Total number of scoring passes when Monte Carlo is enabled, not extra passes: 5 gives one
	 * unshuffled pass plus four shuffled ones.
	 */
	private int numberOfMonteCarloShuffles = 5;
	private boolean enableMonteCarlo = false;
	public boolean useWeights = false;

	public FieldAssesmentStrategy(InstrumentModel msaModel, String name) {
		super(msaModel, name);
	}

	public void setClusterMedian(double x, double y) {
		this.clusterMedian = new Point2D.Double(x, y);
	}

	public void setPadding(double x, double y) {
		this.extentPadding = new Point2D.Double(x, y);
	}

	public Point2D.Double getPadding() {
		return this.extentPadding;
	}

	void setUseWeights(boolean useWeights) {
		this.useWeights = useWeights;
	}

	public Double getSearchStepSize() {
		return searchStepSize;
	}

	public void setSearchStepSize(Double searchStepSize) {
		this.searchStepSize = searchStepSize;
	}

	public int getNumberOfMonteCarloShuffles() {
		return numberOfMonteCarloShuffles;
	}

	public void setNumberOfMonteCarloShuffles(int numberOfMonteCarloShuffles) {
		this.numberOfMonteCarloShuffles = numberOfMonteCarloShuffles;
	}

	public boolean isEnableMonteCarlo() {
		return enableMonteCarlo;
	}

	public void setEnableMonteCarlo(boolean enableMonteCarlo) {
		this.enableMonteCarlo = enableMonteCarlo;
	}

	/**
	 * Ranks entries best first: higher count comes first, and equal counts put the pointing nearer
	 * the grid centre (step 0,0) first.
	 */
	static final class HeatMapEntryByCountComparator implements Comparator<HeatMapEntry> {
		/**
		 * Arguments are reversed so natural ordering becomes descending.
		 */
		private <T extends Comparable<T>> int compareNums(T a, T b) {
			return b.compareTo(a);
		}

		@Override
		public int compare(HeatMapEntry a, HeatMapEntry b) {
			int cc = compareNums(a.count, b.count);
			if (cc == 0) {
				PointingAndOrient paa = a.pointingAndOrient;
				PointingAndOrient pab = b.pointingAndOrient;
				// Euclidean distance from the grid centre in step units, e.g. steps (1,0) give 1
				// and (2,2) give about 2.83, so with equal counts (1,0) sorts ahead.
				double da = Math.sqrt(Math.pow(paa.getDispStep(), 2) + Math.pow(paa.getSpatStep(), 2));
				double db = Math.sqrt(Math.pow(pab.getDispStep(), 2) + Math.pow(pab.getSpatStep(), 2));
				return compareNums(db, da);
			}
			return cc;
		}
	}

	/**
	 * One scored grid point: count holds the score from Score.score, which matches requests.size()
	 * only when that score counts requests unweighted.
	 */
	public static class HeatMapEntry {
		final PointingAndOrient pointingAndOrient;
		final long count;
		private final Collection<Request> requests;

		public HeatMapEntry(PointingAndOrient pointingAndOrient, Collection<Request> requests, long count) {
			this.pointingAndOrient = Preconditions.checkNotNull(pointingAndOrient);
			this.requests = Preconditions.checkNotNull(requests);
			this.count = count;
		}

		public Collection<Request> getRequests() {
			return requests;
		}

	}

	/**
	 * Builds a disSteps by spatSteps grid of pointings, all sharing the rule's V3PA, theta and
	 * filter, each translated from a prototype at the reference pointing.
	 */
	public Collection<PointingAndOrient> calculatePointingsForHeatMap(
			SearchArea area,
			PointingSpecification spec,
			double jitter,
			double stepSize,
			Filter filter) {

		ImmutableList.Builder<PointingAndOrient> pointingsBuilder = ImmutableList.builder();

		int disSteps = area.getXSteps(stepSize);
		int spatSteps = area.getYSteps(stepSize);

		// Every call overwrites these, so after a fine search they describe the last fine grid
		// rather than the coarse one; logging and heat-map saving read them.
		this.fLastDispSteps = disSteps;
		this.fLastSpatSteps = spatSteps;

		// Fixed seed makes the jitter, and so the grid, identical on every call with the same
		// inputs.
		Random rand = new Random(0);

		MsaCoords refPoint = MsaCoords.fromCoords(spec.getReferencePointing());
		PointingAndOrient proto = new PointingAndOrient(fMsaModel, refPoint,
				spec.getV3pa(), spec.getTheta(), filter);

		for (int disStep = 0; disStep < disSteps; ++disStep) {
			for (int spatStep = 0; spatStep < spatSteps; ++spatStep) {
				// Offset of this grid point from the search-area centre: bottom-corner offset plus
				// whole steps plus up to jitter extra.
				Point2D.Double location = new Point2D.Double(
						area.getOffsetToBottomCorner().x + (double) disStep * stepSize + rand.nextDouble() * jitter,
						area.getOffsetToBottomCorner().y + (double) spatStep * stepSize + rand.nextDouble() * jitter);

				// Rotates the offset by the APA in degrees and applies it to the area centre to
				// get the sky position.
				MsaCoords loc = MsaCoords.arcsecs(
						SkyUtil.offsetSkyPoint(
								spec.getApa().inDegrees(),
								area.getCenter(),
								location));
				PointingAndOrient pao = proto.translatedTo(fMsaModel, loc);

				// Steps are recentred so the middle column is 0: 5 steps give -2..2, 4 steps give
				// -2..1.
				pao.setDispStep(disStep - disSteps / 2);
				pao.setSpatStep(spatStep - spatSteps / 2);
				pointingsBuilder.add(pao);
			}
		}

		return pointingsBuilder.build();

	}

	/**
	 * Scores one pointing by selecting observable sources among the requests inside its sweet
	 * spot, repeating with shuffled order under Monte Carlo and keeping the best-scoring
	 * selection.
	 */
	private HeatMapEntry findBestSourceSequence(
			PointingAndOrient pao,
			List<Request> optionalRequests,
			PlanRule rule,
			String loggingPrefix) {
		// Any real score beats this start value, so the first pass's result is taken as best.
		long bestScore = Long.MIN_VALUE;
		Collection<Request> bestRequestsSoFar = ImmutableList.of();

		List<Request> requests = requestsInShuttersAtPointing(pao, optionalRequests);

		// With the counter at 0 or 1 the do-while runs once; at n it runs n times because the test
		// pre-decrements before comparing with 0.
		int shuffles = isEnableMonteCarlo() ? getNumberOfMonteCarloShuffles() : 0;
		boolean shuffle = false;
		do {

			Collection<Request> observablesByDrainage =
					findObservableSourcesInAllSlitlets(requests, pao, rule, shuffle, this.useWeights);

            long weightedScore = Score.score(observablesByDrainage, this.useWeights);
			// Strict comparison keeps the earlier result on ties, so the unshuffled pass wins
			// against equal shuffled scores.
			if (weightedScore > bestScore) {
				bestScore = weightedScore;
				bestRequestsSoFar = observablesByDrainage;
				logln("new best heatmap entry ", loggingPrefix, " ", pao.getDispStep(), ",", pao.getSpatStep(),
                        ",it ", shuffles,
                		" has ", bestRequestsSoFar.size(), " sources with total weight ", bestScore);
			}
			// Only the first pass keeps the original order; every later pass asks for a shuffle.
			shuffle = true;

		} while (--shuffles > 0);
		logln("heatmap entry ", "" + loggingPrefix + " " + pao.getDispStep() + "," + pao.getSpatStep() + "", " has ",
                bestRequestsSoFar.size(),
                " sources with total weight ", bestScore);
		return new HeatMapEntry(pao, bestRequestsSoFar, bestScore);
	}

	/**
	 * Keeps only requests the search engine places in the sweet spot at this pointing, preserving
	 * their order.
	 */
	private List<Request> requestsInShuttersAtPointing(
			PointingAndOrient pao,
			List<Request> optionalRequests) {
		return optionalRequests.stream()
				.filter(req -> MsaSearchEngine.forModel(this.fInstrumentModel).isRequestInSweetSpot(req, pao))
				.collect(Collectors.toList());
	}

	/**
	 * Scores every pointing, appends the results to the caller's entries collection, logs them and
	 * optionally writes them to disk; the returned collection is that same entries object.
	 */
	Collection<HeatMapEntry> calculateHeatMap(
			List<Request> optionalRequests,
			Collection<PointingAndOrient> pointings,
			PlanRule rule,
			ProgressReporter rep,
			Collection<HeatMapEntry> entries,
			String loggingPrefix) {

		ProgressReporter prog = rep.newReporter("Processing pointing ", pointings.size(), 1.0);

		// The mask is rebuilt once here from the current shutter configuration so all parallel
		// scoring below sees the same mask.
		fInstrumentModel.makeMaskForConfiguration(sPRD_MANAGER.getCurrentMsaShutterConfiguration(),
				rule.getShutterConflictModel()).applyMask(rule.getPrimaryMask());

		// Pointings are scored in parallel, but collecting to a list keeps their encounter order,
		// so entries are appended in grid order.
		entries.addAll(pointings.parallelStream().map(pao -> findBestSourceSequence(pao, optionalRequests, rule,
						loggingPrefix)).collect(Collectors.toList()));
		logln("HEATMAP RESULTS for ", loggingPrefix);
		logln("Steps in ra and dec: ", fLastDispSteps, " ", fLastSpatSteps);
		for (HeatMapEntry hme : entries) {
			// Columns: RA, Dec, score, dispersion step, spatial step, offset in dispersion and
			// spatial, then RA and Dec each divided by 3600.
			logln(String.format("%10.10f\t%10.10f\t%5d\t%5d\t%5d\t(%10.10f\t%10.10f) %.7g %.7g",
					hme.pointingAndOrient.getPointing().ra(),
					hme.pointingAndOrient.getPointing().dec(),
					hme.count,
					hme.pointingAndOrient.getDispStep(),
					hme.pointingAndOrient.getSpatStep(),
					hme.pointingAndOrient.getOffset().getDispersion(),
					hme.pointingAndOrient.getOffset().getSpatial(),
					hme.pointingAndOrient.getPointing().ra() / 3600.0,
					hme.pointingAndOrient.getPointing().dec() / 3600.0
					));
		}

		// Writes FITS, PNG and CSV files named by loggingPrefix, so the coarse map and each fine
		// map get distinct files.
		if (fSaveHeatMapLocation != null) {
			saveHeatMapAsFits(entries, fLastDispSteps, fLastSpatSteps, fSaveHeatMapLocation, loggingPrefix);
			saveHeatMapAsPng(entries, fLastDispSteps, fLastSpatSteps, fSaveHeatMapLocation, loggingPrefix);
			saveHeatMapAsCsv(entries, fLastDispSteps, fLastSpatSteps, fSaveHeatMapLocation, loggingPrefix);
		}

		prog.done();
		return entries;
	}

	/**
	 * Starts at 0, so an empty collection or all non-positive counts yield 0.
	 */
	private static long maxHeatMapValue(Collection<HeatMapEntry> entries) {
		long max = 0;
		for (HeatMapEntry entry : entries) {
			max = Math.max(max, entry.count);
		}
		return max;
	}

	/**
	 * Writes scores as a 2-D long image, rows by spatial step and columns by dispersion step;
	 * returns false after printing the error if writing fails.
	 */
	public static boolean saveHeatMapAsFits(Collection<HeatMapEntry> entries,
                                            int disSteps, int spatSteps,
                                            String location, String prefix) {
		long[][] values = new long[spatSteps][disSteps];

		// Maps centred steps back to array indices, with dispersion flipped: for 4 dispersion
		// steps the base is 1, so step -2 lands in column 3 and step 1 in column 0.
		int baseDisStep = (disSteps - 1) / 2;
		// Spatial steps are not flipped: for 4 steps the base is 2, so step -2 lands in row 0 and
		// step 1 in row 3.
		int baseSpatStep = spatSteps / 2;

		for (HeatMapEntry entry : entries) {
			int disStep = baseDisStep - entry.pointingAndOrient.getDispStep();
			int spatStep = baseSpatStep + entry.pointingAndOrient.getSpatStep();
			values[spatStep][disStep] = entry.count;
		}

		Fits f = new Fits();
		try {
			f.addHDU(FitsFactory.HDUFactory(values));
			String filename = location + File.separator + prefix + ".fits";
			try (BufferedFile bf = new BufferedFile(filename, "rw")) {
				f.write(bf);
			}
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private void saveHeatMapAsPng(Collection<HeatMapEntry> entries,
			int disSteps, int spatSteps, String location, String prefix) {

		// One pixel per grid point, indexed the same way as the FITS array.
		BufferedImage bimg = new BufferedImage(disSteps, spatSteps, BufferedImage.TYPE_INT_ARGB);

		int baseDisStep = (disSteps - 1) / 2;
		int baseSpatStep = spatSteps / 2;

		long lmax = maxHeatMapValue(entries);

		for (HeatMapEntry entry : entries) {
			int disStep = baseDisStep - entry.pointingAndOrient.getDispStep();
			int spatStep = baseSpatStep + entry.pointingAndOrient.getSpatStep();
			// From a maximum of 255 upward, each count is scaled to a 0..1 grey fraction of the
			// maximum; below that the raw count is used directly as a 0..254 grey level.
			if (lmax >= 255) {
				bimg.setRGB(disStep, spatStep, new Color(
				 (float) (entry.count) / lmax,
				 (float) (entry.count) / lmax,
						(float) (entry.count) / lmax).getRGB());
			} else {
				bimg.setRGB(disStep, spatStep, new Color((int) (entry.count), (int) (entry.count), (int) (entry.count)).getRGB());
			}
		}

		String filename = location + File.separator + prefix + ".png";
		logln(filename);
		File outputfile = new File(filename);
		try {
			ImageIO.write(bimg, "png", outputfile);
			MptLogger.logger.info("Saved heatmap as " + outputfile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one CSV row per entry with RA and Dec in degrees, both steps and the score, under a
	 * header row.
	 */
	private void saveHeatMapAsCsv(Collection<HeatMapEntry> entries,
			int disSteps, int spatSteps, String location, String prefix) {

		String filename = location + File.separator + prefix + ".csv";
		logln(filename);
		File outputfile = new File(filename);
		try {
			PrintWriter pw = new PrintWriter(outputfile);
			CSVWriter cp = new CSVWriter(pw, false, ',');
			cp.put("RA");
			cp.put("Dec");
			cp.put("dStep");
			cp.put("sStep");
			cp.put("Count");
			cp.nl();
			for (HeatMapEntry hme : entries) {
				PointingAndOrient pao = hme.pointingAndOrient;
				cp.put(String.valueOf(pao.getRa().inDegrees()));
				cp.put(String.valueOf(pao.getDec().inDegrees()));
				cp.put(String.valueOf(pao.getDispStep()));
				cp.put(String.valueOf(pao.getSpatStep()));
				cp.put(String.valueOf(hme.count));
				cp.nl();
			}
			cp.close();
			MptLogger.logger.info("Saved heatmap as " + outputfile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scores the coarse grid over the search area and returns the entries ranked best first.
	 */
	protected Collection<HeatMapEntry> createSortedCoarseHeatMap(SearchArea searchArea,
                                                                 List<Request> requests,
                                                                 PointingSpecification spec,
                                                                 PlanRule rule,
                                                                 ProgressReporter progress,
                                                                 String loggingPrefix,
                                                                 Filter filter) {

		Preconditions.checkNotNull(searchArea);

		List<HeatMapEntry> heatMapEntries = new ArrayList<HeatMapEntry>();

		logln("Heat map extent: " + searchArea.toString());

		// Kept so the extent of the most recent coarse search can be read afterwards.
		this.fLastHeatMapExtent = searchArea;

		Collection<HeatMapEntry> coarseScores = calculateHeatMap(requests,
				calculatePointingsForHeatMap(
						searchArea,
						spec,
						this.fCoarseJitter,
						this.getSearchStepSize(),
						filter),
				rule,
				progress,
				heatMapEntries,
				loggingPrefix);

			// The coarse map is handed back already ordered best first by
			// HeatMapEntryByCountComparator; entries it ranks equal are all kept.
			return ImmutableList.sortedCopyOf(new HeatMapEntryByCountComparator(), coarseScores);
	}

	/**
	 * Fine search area centred on a coarse pointing, built from that pointing and two zero-valued
	 * points.
	 */
	private HeatMapExtent calculateFineExtentForHeatMapPointing(MsaCoords pointing) {
		return new HeatMapExtent(pointing.asPoint(), new Point2D.Double(), new Point2D.Double());
	}

	/**
	 * Fills fPointings with ranked pointings for the given requests, from the coarse map alone or
	 * from fine maps around its best entries; requests must be non-empty and spec non-null.
	 */
	protected void calculatePointings(SearchArea searchArea,
                                            List<Request> requests,
                                            PointingSpecification spec,
                                            PlanRule rule,
                                            ProgressReporter rep,
                                            String loggingPrefix,
                                            Filter filter) {
		Preconditions.checkNotNull(spec);
		Preconditions.checkArgument(!requests.isEmpty());

		ProgressReporter mainProgress = rep.newReporter("Generating pointings for " + requests.size() + " requests", 1, 0.5);

		Collection<HeatMapEntry> coarseScores = createSortedCoarseHeatMap(
				searchArea,
				requests,
				spec,
				rule,
				mainProgress,
				"coarse" + loggingPrefix,
				filter);

		mainProgress.done();

		// No grid points means nothing is queued, so generatePointing will get null from the empty
		// queue.
		if (coarseScores.isEmpty()) {
			return;
		}

		// Every coarse entry is queued, best first, not just the top one.
		if (this.fSkipFineSearch && !coarseScores.isEmpty()) {
			MptLogger.logger.info("Score in coarse heat map: " + coarseScores.iterator().next().count +
					" at this location: " + coarseScores.iterator().next().pointingAndOrient.getPointing());
			for (HeatMapEntry s : coarseScores) {
				this.fPointings.add(s.pointingAndOrient);
			}

			return;
		}

		ProgressReporter fineProgress = rep.newReporter("Generating fine pointings", 2, 0.3);

		Collection<HeatMapEntry> allFineEntries = new ArrayList<HeatMapEntry>();

		int maxOrientStep =
				(int)Math.ceil((spec.getV3pa().inArcsecs() - spec.getV3pa().inArcsecs()) /
						fOrientStepSize);

		ProgressReporter fineOrientProgress = fineProgress.newReporter("Searching orient range", maxOrientStep + 1, 1.0);

		for (int in = 0; in <= maxOrientStep; ++in) {

			// Calculate a fine grid around coarse pointings

			int iter = 0;
			Iterator<HeatMapEntry> cit = coarseScores.iterator();

			// Only the first fCoarsePointingsToAnalyze entries of the ranked coarse list are
			// refined; the loop stops early if the list runs out.
			while (iter < this.fCoarsePointingsToAnalyze) {

				if (!cit.hasNext()) {
					break;
				}
				HeatMapEntry coarseEntry = cit.next();

				++iter;

				Collection<PointingAndOrient> pointings =
						calculatePointingsForHeatMap(
								calculateFineExtentForHeatMapPointing(coarseEntry.pointingAndOrient.getPointing()),
								spec,
								this.fFineJitter,
								this.fFineStepSize,
								filter);

				// All fine maps add to one shared collection, and the iteration number in the
				// prefix keeps their log lines and saved files apart.
				calculateHeatMap(
						requests,
						pointings,
						rule,
						fineOrientProgress,
						allFineEntries,
						"fine_orient" + iter + "_" + loggingPrefix);

			}

			fineOrientProgress.next();
			// Cancelling stops further orient steps; fine entries already computed are still
			// ranked and queued.
			if (fineOrientProgress.isCanceled()) break;

		}
		fineOrientProgress.done();

		fineProgress.next();

		// Entries from all fine grids are ranked together, so the queue mixes pointings from
		// different coarse centres.
		Collection<HeatMapEntry> lastFineScores = ImmutableList.sortedCopyOf(new HeatMapEntryByCountComparator(),
				allFineEntries);

		fineProgress.done();

		MptLogger.logger.info("Most requests observed in a fine heat map is " +
				(lastFineScores.isEmpty() ? 0 : lastFineScores.iterator().next().count) + ".");
		if (lastFineScores.isEmpty()) {
			return;
		}

		for (HeatMapEntry s : lastFineScores) {
			this.fPointings.add(s.pointingAndOrient);
		}
	}

	/**
	 * Request count at the last recomputation, compared in generatePointing to detect a shrinking
	 * request list.
	 */
	int fLastNumberOfRequest = 0;
	public int fLastDispSteps = 1;
	public int fLastSpatSteps = 1;
	public SearchArea fLastHeatMapExtent = null;
	public String fSaveHeatMapLocation = null; // null means don't save

	/**
	 * Ranked pointings waiting to be handed out; generatePointing removes one per attempt and
	 * refills only under its recompute condition.
	 */
	protected final Deque<PointingAndOrient> fPointings = new ArrayDeque<PointingAndOrient>();

	@Override
	public PointingAndOrient generatePointing(PlanRule rule, List<Request> requests, ProgressReporter rep, String loggingPrefix) {

		// Recomputes when the queue is empty or fewer requests remain than last time: computed for
		// 40, a call with 35 recomputes, while a call with 40 or more keeps using the queue.
		if (fPointings.isEmpty() || fLastNumberOfRequest > requests.size()) {

			fLastNumberOfRequest = requests.size();
			fPointings.clear();

			SearchArea searchArea = rule.getSearchArea();
			PointingSpecification spec = rule.getOrientSpecification();

			calculatePointings(searchArea, requests, spec, rule, rep, loggingPrefix, rule.getTransformationFilter());

		}

		PointingAndOrient next = null;
		// Make sure there is at least one guide star at the given pointing
		GuideStarService guideStarService = rule.getGuideStarService();

		// poll removes each pointing, so ones rejected for lacking guide stars are gone from the
		// queue for good.
		while ((next = fPointings.poll()) != null) {
			if (guideStarService.hasGuideStars(next)) {
				break;
			}
			// If there is no guide star at that location, repeat
			MptLogger.logger.info(String.format("Rejecting heatmap pointing (%s,%s) because no guide stars are available", next.getRa(), next.getDec()));
			int npts = guideStarService.getPointingsSinceLastFoundGuideStars();
			// Past the service's threshold of consecutive misses, the reporter is warned that
			// guide stars are unlikely to be found.
			if (npts > GuideStarService.MAX_SEQUENTIAL_POINTINGS_WITH_NO_GS_BEFORE_WARNING) {
				rep.setMessage(String.format("%s pointings have been checked\nwithout finding any guide stars.\nIt is unlikely that any stars will be found.\n", npts));
			}
			if (rep.isCanceled()) {
				return null;
			}
		}

		// Null here means every queued pointing was rejected.
		return next;
	}

	/**
	 * Selects the sources observed at one pointing using the same selection as heat-map scoring,
	 * after refreshing the mask for the current configuration.
	 */
	@Override
	protected Collection<Request> getObservedTargetsByConfiguration(List<Request> requests,
			PointingAndOrient pao, PlanRule rule, ProgressReporter rep, String loggingPrefix) {

		// Recalculate the mask with the current configuration.
		fInstrumentModel.makeMaskForConfiguration(sPRD_MANAGER.getCurrentMsaShutterConfiguration(),
				rule.getShutterConflictModel()).applyMask(rule.getPrimaryMask());

		return findBestSourceSequence(pao, requests, rule, loggingPrefix).getRequests();
	}

	/**
	 * Nothing to reset between iterations; the pointing queue carries over.
	 */
	@Override
	public void nextIteration() {
	}

	/**
	 * Records each strategy setting as a strategy.name=value line when internal information is
	 * enabled; padding and cluster median appear only when set.
	 */
	@Override
	protected void addNotes() {
		// print out parameters
		if (shouldOutputInternalInformation()) {
			writeNote(String.format("strategy.searchStepSize=%.6g\n", this.getSearchStepSize()));
			writeNote(String.format("strategy.useWeights=%b\n", useWeights));
			writeNote(String.format("strategy.enableMonteCarlo=%b\n", isEnableMonteCarlo()));
			writeNote(String.format("strategy.numberOfMonteCarloShuffles=%d\n", getNumberOfMonteCarloShuffles()));
			writeNote(String.format("strategy.fFineStepSize=%.6g\n", fFineStepSize));
			writeNote(String.format("strategy.fFineSearchRadius=%.6g\n", fFineSearchRadius));
			writeNote(String.format("strategy.fCoarseJitter=%.6g\n", fCoarseJitter));
			writeNote(String.format("strategy.fFineJitter=%.6g\n", fFineJitter));
			writeNote(String.format("strategy.fOrientStepSize=%.6g\n", fOrientStepSize));
			if (extentPadding != null) {
				writeNote(String.format("strategy.setPadding(%.6g,%.6g)\n", extentPadding.getX(), extentPadding.getY()));
			}
			writeNote(String.format("strategy.fCoarsePointingsToAnalyze=%d\n", fCoarsePointingsToAnalyze));
			writeNote(String.format("strategy.fSkipFineSearch=%b\n", fSkipFineSearch));
			writeNote(String.format("strategy.fSaveHeatMapLocation=%s\n", fSaveHeatMapLocation));
			if (clusterMedian != null) {
				writeNote(String.format("strategy.setClusterMedian(%.6g,%.6g)\n", clusterMedian.x, clusterMedian.y));
			}
		}

		super.addNotes();
	}


	/**
	 * Runs the parent's secondary-source search once per Monte Carlo pass, first on unshuffled and
	 * then on shuffled request order, keeping the highest-scoring result; returns null when no
	 * requests remain.
	 */
	@Override
	protected CandidateSecondarySources findCandidateSecondarySources(Collection<PlannedConfiguration> configurations,
                                                                      List<Request> remainingRequests,
                                                                      PlanRule rule, ProgressReporter rep, boolean primaries) {

		CandidateSecondarySources soFar = null;

		if (!remainingRequests.isEmpty()) {
			CandidateSecondarySources csBest = null;
			// Integer.MIN_VALUE widened to long, so the first pass's score replaces it unless it
			// is at or below that value.
			long bestScore = Integer.MIN_VALUE;

			int shuffles = isEnableMonteCarlo() ? getNumberOfMonteCarloShuffles() : 0;

            boolean shuffle = false;
			do {
				CandidateSecondarySources cs = super.findCandidateSecondarySources(configurations,
						shuffledSortedRequests(remainingRequests, shuffle, this.useWeights),
						rule, rep, primaries);
				long score = Score.score(cs, this.useWeights);
				if (score > bestScore) {
					csBest = cs;
					bestScore = score;
				}
				shuffle = true;
			} while (--shuffles > 0);

			// Only the strictly best result is kept; on ties the earlier, unshuffled pass wins.
			soFar = csBest;
		}

		return soFar;
	}
}
