/*
 * Describes a rectangular grid search on the sky by its center, width, height and step size, and
 * turns these into a SearchArea for the planner. getSearchArea rounds each half-extent up to a
 * whole number of steps and returns the result as a HeatMapExtent around the center point in
 * arcseconds. Equality compares the sizes exactly and the center within a small tolerance, and
 * addDescription reports every value in arcseconds.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.libmpt.planner.strategy.HeatMapExtent;
import edu.belsavel.libmpt.planner.strategy.SearchArea;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.io.TabularReportBuilder;

import java.awt.geom.Point2D;
import java.util.Objects;

public class SearchGridSpecification extends PlannerOptionSpecification {
	private final Double fSearchStepSize;
	private final Coords fSearchAreaCenter;
	private final Double fSearchAreaHeight;
	private final Double fSearchAreaWidth;

	public SearchGridSpecification(final Double searchStepSize,
								   final Coords searchAreaCenter,
								   final Double searchAreaHeight,
								   final Double searchAreaWidth) {
		fSearchStepSize = searchStepSize;
		fSearchAreaWidth = searchAreaWidth;
		fSearchAreaHeight = searchAreaHeight;
		fSearchAreaCenter = searchAreaCenter;
	}

	public Double getSearchStepSize() {
		return fSearchStepSize;
	}

	public Coords getSearchAreaCenter() {
		return fSearchAreaCenter;
	}

	public Double getSearchAreaHeight() {
		return fSearchAreaHeight;
	}

	public Double getSearchAreaWidth() {
		return fSearchAreaWidth;
	}

	public SearchArea getSearchArea() {
		return getSearchArea(fSearchAreaCenter, fSearchAreaWidth, fSearchAreaHeight, fSearchStepSize);
	}

	private SearchArea getSearchArea(final Coords searchAreaCenter, final Double width, final Double height, final Double stepSize) {

		// Returns null rather than an area when the center, height or width is missing; stepSize
		// is unboxed below, so it must be set.
		if (searchAreaCenter == null || height == null || width == null) return null;

		// The center is rebuilt by formatting RA and Dec as text and parsing them back in the
		// space-separated style before converting to an arcsecond point.
		final Point2D.Double searchAreaCenterPoint = Coords.valueOf(Coords.SPACE_SEPARATOR_STYLE, searchAreaCenter.raToString(), searchAreaCenter.decToString()).asArcsecPoint();
		// Each half-extent is half the size rounded up to a multiple of the step: width 10 with
		// step 3 gives ceil(10/6)=2, so 6, making the grid 12 wide; a zero step gives a zero
		// extent instead of dividing by zero.
		final double searchAreaHorizontalOverlapSize = (stepSize == 0) ? 0 : Math.ceil(width / (2 * stepSize)) * stepSize;
		final double searchAreaVerticalOverlapSize = (stepSize == 0) ? 0 : Math.ceil(height / (2 * stepSize)) * stepSize;
		// The corners are offsets relative to the center, symmetric about it.
		final Point2D.Double searchAreaBottomLeft = new Point2D.Double(-searchAreaHorizontalOverlapSize, -searchAreaVerticalOverlapSize);
		final Point2D.Double searchAreaTopRight = new Point2D.Double(searchAreaHorizontalOverlapSize, searchAreaVerticalOverlapSize);

		return new HeatMapExtent(searchAreaCenterPoint, searchAreaBottomLeft, searchAreaTopRight);

	}

	@Override
	public int hashCode() {
		return Objects.hash(213, fSearchStepSize, fSearchAreaCenter, fSearchAreaHeight, fSearchAreaWidth);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SearchGridSpecification)) return false;

		// Center coordinates are compared with a tolerance rather than exactly
		SearchGridSpecification other = (SearchGridSpecification) obj;
		return Objects.equals(fSearchStepSize, other.fSearchStepSize) &&
				Objects.equals(fSearchAreaHeight, other.fSearchAreaHeight) &&
				Objects.equals(fSearchAreaWidth, other.fSearchAreaWidth) &&
				Math.abs(fSearchAreaCenter.ra().inDegrees() - other.fSearchAreaCenter.ra().inDegrees())  < 1e-15 &&
				Math.abs(fSearchAreaCenter.dec().inDegrees() - other.fSearchAreaCenter.dec().inDegrees())  < 1e-15;
	}

	@Override
	public void addDescription(final TabularReportBuilder builder) {
		builder.appendDataRow("Search Area Center", fSearchAreaCenter.getCoordinateString());
		builder.appendDataRow("Search Area Width", fSearchAreaWidth + " Arcseconds");
		builder.appendDataRow("Search Area Height", fSearchAreaHeight + " Arcseconds");
		builder.appendDataRow("Search Step Size", fSearchStepSize + " Arcseconds");
	}

}
