/*
 * Holds the list of sources placed in fixed slits, each pairing a source id and sky coordinates
 * with a slit name, and writes one report row per pair.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.io.TabularReportBuilder;

import java.util.List;
import java.util.stream.Stream;

public class SlitSearchSpecification extends PlannerOptionSpecification {

	private final List<SlitSourcePair> fSlitSourcePairs;

	public SlitSearchSpecification(final List<SlitSourcePair> slitSourcePairs) {
		fSlitSourcePairs = slitSourcePairs;
	}

	@Override
	public void addDescription(final TabularReportBuilder builder) {

		final Stream<String> slitSourcePairDescriptionStream = getSlitSourcePairs().stream()
				.map(SlitSourcePair::getDescription);

		// An empty list adds no rows at all.
		slitSourcePairDescriptionStream.forEach(slitSourcePairDescription -> builder.appendDataRow("Source In Fixed Slit", slitSourcePairDescription));
	}

	public List<SlitSourcePair> getSlitSourcePairs() {
		return fSlitSourcePairs;
	}

	public static class SlitSourcePair {

		private final Integer fSourceId;
		private final Coords fCoords;
		private final String fSlit;

		public SlitSourcePair(final Integer sourceId, final Coords coords, final String slit) {
			fSourceId = sourceId;
			fCoords = coords;
			fSlit = slit;
		}

		public Integer getSourceId() {
			return fSourceId;
		}

		public Coords getCoords() {
			return fCoords;
		}

		public String getSlit() {
			return fSlit;
		}

		/**
		 * Builds text such as "Source 12 <coordinate string> in <slit>"; a null id or null
		 * coordinates throw here.
		 */
		public String getDescription() {
			return "Source " + fSourceId.toString() + " " + fCoords.getCoordinateString() + " in " + fSlit;
		}
	}
}
