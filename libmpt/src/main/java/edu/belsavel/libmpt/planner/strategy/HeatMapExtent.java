/*
 * Describes a rectangular search area as a center point in arcseconds plus minimum and maximum
 * offsets from it in the V2/V3-aligned frame. calculateExtent builds one from sources by
 * projecting each relative to the center at the given v3pa, taking the bounding box of those
 * offsets and padding it. Lengths, step counts for a grid size and the four sky corners are all
 * derived from these three points, which also define equality and hashing.
 */
package edu.belsavel.libmpt.planner.strategy;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.planner.MptLogger;
import edu.belsavel.libmpt.utilities.SkyUtil;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class HeatMapExtent implements SearchArea {

	//
	// Abstraction for the extent over which we search for pointings
	//

	private final Point2D.Double fMedian;

	/**
	 * Offsets of the lower and upper box corners from fMedian, in arcseconds.
	 */
	private final Point2D.Double fMsaFrameMin, fMsaFrameMax;

	/**
	 * The points are held as given, without copying, so changing them later alters this extent and
	 * its hash.
	 */
	public HeatMapExtent(Point2D.Double aMedian, Point2D.Double aMsaFrameMin, Point2D.Double aMsaFrameMax) {
		fMedian = aMedian;
		fMsaFrameMin = aMsaFrameMin;
		fMsaFrameMax = aMsaFrameMax;
	}

	@Override
	public Point2D.Double getCenter() {
		return fMedian;
	}

	@Override
	public Point2D.Double getOffsetToBottomCorner() {
		return fMsaFrameMin;
	}

	public double getXLength() {
		return fMsaFrameMax.x - fMsaFrameMin.x;
	}

	public double getYLength() {
		return fMsaFrameMax.y - fMsaFrameMin.y;
	}

	@Override
	public int getXSteps(double gridSize) {
		return getNumberOfSteps(getXLength(), gridSize);
	}

	@Override
	public int getYSteps(double gridSize) {
		return getNumberOfSteps(getYLength(), gridSize);
	}

	/**
	 * Example: length 100″ with step 30″ gives ceil(3.33) + 1 = 5 grid points.
	 */
	private int getNumberOfSteps(double length, double stepSize) {
		// The plus 1 counts both ends of the range.
		return (int) Math.ceil(length / stepSize) + 1;
	}

	@Override
	public List<Coords> getCorners() {
		// Corners are returned as bottom, top, then the two mixed corners built from one's RA and
		// the other's Dec.
		Coords bottom = MsaCoords.arcsecs(SkyUtil.offsetSkyPoint(getCenter(), fMsaFrameMin)).getCoords();
		Coords top = MsaCoords.arcsecs(SkyUtil.offsetSkyPoint(getCenter(), fMsaFrameMax)).getCoords();
		return ImmutableList.of(
				bottom,
				top,
				new Coords(bottom.ra(), top.dec()),
				new Coords(top.ra(), bottom.dec())
				);
	}

	@Override
	public String toString() {
		return String.format(
				"Center: (%s, %s), Bottom Corner: (%s, %s), Top Corner (%s, %s)",
				Angle.arcsecs(fMedian.x).inDegrees(),
				Angle.arcsecs(fMedian.y).inDegrees(),
				Angle.arcsecs(fMsaFrameMin.x).inDegrees(),
				Angle.arcsecs(fMsaFrameMin.y).inDegrees(),
				Angle.arcsecs(fMsaFrameMax.x).inDegrees(),
				Angle.arcsecs(fMsaFrameMax.y).inDegrees()
				);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, keeping hashing consistent with equality.
		return Objects.hash(fMedian, fMsaFrameMax, fMsaFrameMin);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof HeatMapExtent)) {
			return false;
		}
		HeatMapExtent otherBoundaries = (HeatMapExtent)other;
		return Objects.equals(fMedian, otherBoundaries.fMedian)
				&& Objects.equals(fMsaFrameMax, otherBoundaries.fMsaFrameMax)
				&& Objects.equals(fMsaFrameMin, otherBoundaries.fMsaFrameMin)
				;
	}

	public static HeatMapExtent calculateExtent(Collection<? extends Source> sources, Angle v3pa, Point2D.Double padding, Point2D.Double centerOfRange) {

		Preconditions.checkNotNull(v3pa);
		Preconditions.checkNotNull(padding);

		// A given centerOfRange is used as is, and sources are checked for null only when the
		// center must be computed from them.
		Point2D.Double median = centerOfRange != null ? centerOfRange : calculateCenter(Preconditions.checkNotNull(sources));

		// Sentinels let the first source set every bound. With no sources the bounds keep these
		// values, so the extent comes out inverted, with max below min.
		Point2D.Double bottom = new Point2D.Double(Double.MAX_VALUE, Double.MAX_VALUE);
		Point2D.Double top = new Point2D.Double(-Double.MAX_VALUE, -Double.MAX_VALUE);

		double v3degrees = v3pa.inDegrees();
		String minRaSource = "";
		String minDecSource = "";
		String maxRaSource = "";
		String maxDecSource = "";

		// Sources are in RA/Dec arcseconds but instrument config deals in V2/V3
		// arcseconds. We will be calculating in V2/V3 as we go forward.
		for (Source target : sources) {
			// Offset of the source from the center in arcseconds, rotated into the V2/V3-aligned
			// frame by v3pa.
			Point2D.Double restcent = SkyUtil.offsetBetweenSkyPoints(median, target.position().asArcsecPoint(), v3degrees);

			// Strict comparisons keep the first source reaching an extreme; the names serve only
			// the log lines below.
			if (bottom.x > restcent.x) {
				bottom.x = restcent.x;
				minRaSource = target.getName();
			}
			if (top.x < restcent.x) {
				top.x = restcent.x;
				maxRaSource = target.getName();
			}
			if (bottom.y > restcent.y) {
				bottom.y = restcent.y;
				minDecSource = target.getName();
			}
			if (top.y < restcent.y) {
				top.y = restcent.y;
				maxDecSource = target.getName();
			}
		}
		MptLogger.logger.fine("Not padded: " + top.x + " " + top.y + " " + bottom.x + " " + bottom.y + " ");
		MptLogger.logger.fine("Sources MinRa: " + minRaSource + "; MinDec: " + minDecSource + "; MaxRa: " + maxRaSource + "; MaxDec: " + maxDecSource + " ");

		// Pad the extent on every side.
		top.x += padding.x * 1.00;
		top.y += padding.y * 1.00;
		bottom.x -= padding.x * 1.00;
		bottom.y -= padding.y * 1.00;
		MptLogger.logger.fine("Padded: " + top.x + " " + top.y + " " + bottom.x + " " + bottom.y + " ");

		HeatMapExtent extent = new HeatMapExtent(median, bottom, top);
		MptLogger.logger.fine("On sky: " + extent);

		return extent;
	}

	/**
	 * Returns the midpoint of the bounding box of the targets' RA and Dec values, in the units of
	 * target.getCoords().
	 */
	private static Point2D.Double calculateCenter(Collection<? extends Source> targets) {
		double minRa = Double.MAX_VALUE;
		double maxRa = -Double.MAX_VALUE;
		double minDec = Double.MAX_VALUE;
		double maxDec = -Double.MAX_VALUE;

		for (Source target : targets) {
			double ra = target.getCoords().ra();
			double dec = target.getCoords().dec();

			if (minRa > ra) minRa = ra;
			if (maxRa < ra) maxRa = ra;
			if (minDec > dec) minDec = dec;
			if (maxDec < dec) maxDec = dec;
		}

		// Example: RA values of 10 and 20 give a center RA of 15.
		return new Point2D.Double((minRa + maxRa) / 2, (minDec + maxDec) / 2);
	}

	@Override
	public double getWidth() {
		return getXLength();
	}

	@Override
	public double getHeight() {
		return getYLength();
	}
}
