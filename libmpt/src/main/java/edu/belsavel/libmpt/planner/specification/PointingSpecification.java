/*
 * Stores an immutable set of pointing choices: the pointing mode, nodding within the slitlet,
 * dither type and offsets, fixed sky pointings, and whether partially completed primary and filler
 * sources are allowed along with their minimum dither points. Values arrive only through the
 * constructor and are read back by getters. addDescription writes report rows whose contents
 * depend on the mode and the dither type, and the two nested enums supply the display text for
 * those choices.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterOffset;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.io.TabularReportBuilder;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class PointingSpecification extends PlannerOptionSpecification {

	private final PointingMode fPointingMode;
	private final int fNumberOfNods;
	private final boolean fShouldNod;
	private final DitherType fDitherType;
	private final List<ShutterOffset> fFixedDitherOffsets;
	private final List<Coords> fFixedPointings;
	private final boolean fPartiallyCompletedPrimaries;
	/**
	 * Boxed, so it may be null; it is reported only when fPartiallyCompletedPrimaries is true.
	 */
	private final Integer fMinPrimaryDitherPoints;
	private final boolean fPartiallyCompletedFillers;
	private final Integer fMinFillerDitherPoints;

	/**
	 * The lists are stored as given, not copied, and hashCode streams both of them, so neither may
	 * be null.
	 */
	public PointingSpecification(final PointingMode pointingMode,
								 final int numberOfNods,
								 final boolean shouldNod,
								 final DitherType ditherType,
								 final List<ShutterOffset> fixedDitherOffsets,
								 final List<Coords> fixedPointings,
								 final boolean partiallyCompletedPrimaries,
								 final Integer minPrimaryDitherPoints,
								 final boolean partiallyCompletedFillers,
								 final Integer minFillerDitherPoints) {

		fPointingMode = pointingMode;
		fNumberOfNods = numberOfNods;
		fShouldNod = shouldNod;
		fDitherType = ditherType;
		fFixedDitherOffsets = fixedDitherOffsets;
		fFixedPointings = fixedPointings;
		fPartiallyCompletedPrimaries = partiallyCompletedPrimaries;
		fMinPrimaryDitherPoints = minPrimaryDitherPoints;
		fPartiallyCompletedFillers = partiallyCompletedFillers;
		fMinFillerDitherPoints = minFillerDitherPoints;
	}

	public PointingMode getPointingMode() {
		return fPointingMode;
	}

	public boolean getShouldNod() {
		return fShouldNod;
	}

	public int getNumberOfNods() {
		return fNumberOfNods;
	}

	public DitherType getDitherType() {
		return fDitherType;
	}

	public List<ShutterOffset> getFixedDitherOffsets() {
		return fFixedDitherOffsets;
	}

	public List<Coords> getFixedPointings() {
		return fFixedPointings;
	}

	public boolean isPartiallyCompletedPrimaries() {
		return fPartiallyCompletedPrimaries;
	}

	public Integer getMinPrimaryDitherPoints() {
		return fMinPrimaryDitherPoints;
	}

	public boolean isPartiallyCompletedFillers() {
		return fPartiallyCompletedFillers;
	}

	public Integer getMinFillerDitherPoints() {
		return fMinFillerDitherPoints;
	}

	/**
	 * Because each list is folded left to right, the same offsets or pointings in a different
	 * order can give a different hash.
	 */
	@Override
	public int hashCode() {
		// Each list folds pairwise into an Optional, and an empty list yields Optional.empty.
		// Offsets hash by spatial and dispersion offset, pointings by RA and Dec.
		return Objects.hash(92,
				fPointingMode,
				fShouldNod,
				fNumberOfNods,
				fDitherType,
				fPartiallyCompletedPrimaries,
				fMinPrimaryDitherPoints,
				fPartiallyCompletedFillers,
				fMinFillerDitherPoints,
				fFixedDitherOffsets.stream().map(s -> Objects.hash(s.getSpatialOffset(), s.getDispersionOffset()))
						.reduce((i1, i2) -> Objects.hash(i1, i2)),
				fFixedPointings.stream().map(c -> Objects.hash(c.ra(), c.dec()))
						.reduce((i1, i2) -> Objects.hash(i1, i2)));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PointingSpecification)) return false;

		return this.hashCode() == obj.hashCode();
	}

	@Override
	public void addDescription(TabularReportBuilder builder) {
		// The mode and the nod choice always appear; the nod count is shown only when nodding is
		// on.
		builder.appendDataRow("Pointing Mode", toDescription(getPointingMode()));
		builder.appendDataRow("Nod in Slitlet", toDescription(getShouldNod()));
		if(getShouldNod()) {
			builder.appendDataRow("  Number of Nods", toDescription(getNumberOfNods()));
		}

		// GRID_SEARCH reports the dither type, and only a FIXED dither adds its pattern and the
		// partial-completion rows; FIXED_POINTING writes one Fixed Pointing row per coordinate and
		// then the partial-completion rows; MOS_FS adds nothing beyond the nod rows.
		if (getPointingMode() == PointingMode.GRID_SEARCH) {
			builder.appendDataRow("Dither Type", toDescription(getDitherType()));
			// Calling equals on the constant means a null dither type does not throw here.
			if (DitherType.FIXED.equals(getDitherType())) {
				builder.appendDataRow("  Dither Pattern", getFixedDitherOffsetsDescription());
				addPartiallyCompletedSourcesDescription(builder);
			}
		} else if (getPointingMode() == PointingMode.FIXED_POINTING) {
			getFixedPointings().forEach(coords -> builder.appendDataRow("Fixed Pointing", coords.getCoordinateString()));
			addPartiallyCompletedSourcesDescription(builder);
		}
	}


	/**
	 * Each minimum-dither row follows its flag row only when that flag is set, so the minimum of a
	 * disabled option is never printed.
	 */
	private void addPartiallyCompletedSourcesDescription(final TabularReportBuilder builder) {
		builder.appendDataRow("  Partially Completed Primaries", toDescription(isPartiallyCompletedPrimaries()));
		if (isPartiallyCompletedPrimaries()) {
			builder.appendDataRow("    Minimum Dither Points", toDescription(getMinPrimaryDitherPoints()));
		}
		builder.appendDataRow("  Partially Completed Fillers", toDescription(isPartiallyCompletedFillers()));
		if (isPartiallyCompletedFillers()) {
			builder.appendDataRow("    Minimum Dither Points", toDescription(getMinFillerDitherPoints()));
		}
	}

	/**
	 * Joins with no separator, so offsets with dispersion 1, spatial 0 and dispersion 0, spatial 2
	 * read "(1,0)(0,2)"; an empty list gives an empty string.
	 */
	private String getFixedDitherOffsetsDescription() {
		return getFixedDitherOffsets().stream()
				.map(this::shutterOffsetDescription)
				.collect(Collectors.joining());
	}

	private String shutterOffsetDescription(final ShutterOffset shutterOffset) {
		// The dispersion offset comes first here, the reverse of the order used when hashing.
		return "(" + shutterOffset.getDispersionOffset() + "," + shutterOffset.getSpatialOffset() + ")";
	}

	/**
	 * Each constant carries the label that toString returns for reports.
	 */
	public enum DitherType {

		NONE("None"),
		FIXED("Fixed Dither");

		private final String fName;

		DitherType(final String name) {
			fName = name;
		}

		@Override
		public String toString() {
			return fName;
		}

	}

	/**
	 * Each constant carries the label that toString returns for reports.
	 */
	public enum PointingMode {

		GRID_SEARCH("Grid Search"),
		FIXED_POINTING("Fixed Pointings"),
		MOS_FS("MOS + Fixed Slit");

		private final String fName;

		PointingMode(final String name) {
			fName = name;
		}

		@Override
		public String toString() {
			return fName;
		}

	}

}
