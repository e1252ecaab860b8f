package edu.belsavel.libmpt.model;

import Jama.Matrix;

import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.jwst.prd.msa.MsaFile;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.siaf.SiafEntry;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The NIRSpec MSA. Sky and V2/V3 are related by the pointing's attitude matrix; V2/V3 and the
 * ideal frame (arcsec) by the MSA aperture of the SIAF. An MsaPoint is an ideal-frame position,
 * dispersion along X. The PRD's MSA geometry places the shutters in metres; the aperture's
 * ideal-frame vertices span the four quadrants, which fixes the scale along each axis.
 * Immutable, so it may be shared between threads.
 */
public class NirSpecMsaModel implements MsaModel<NirSpecShutterIndex> {

    /** The SIAF aperture of the whole MSA. */
    public static final String MSA_APERTURE = "NRS_FULL_MSA";

    private final JwstPrdManager<Configuration> fPrd;
    private final SiafEntry fAperture;
    private final MsaFile.Quadrant[] fQuadrants = new MsaFile.Quadrant[4];
    /** Metres of the MSA at the centre of the aperture's vertices. */
    private final double fCentreX, fCentreY;
    /** The ideal-frame centre of the aperture's vertices, arcsec. */
    private final double fIdealX, fIdealY;
    /** Arcsec per metre along dispersion and spatial. */
    private final double fScaleX, fScaleY;

    public NirSpecMsaModel(JwstPrdManager<Configuration> prd) {
        fPrd = prd;
        fAperture = prd.getSiafEntries().getByName(MSA_APERTURE);
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int q = 1; q <= 4; q++) {
            MsaFile.Quadrant quadrant = prd.getQuadrant(q);
            fQuadrants[q - 1] = quadrant;
            // The reference point is the centre of the quadrant's middle shutter.
            double halfWidth = quadrant.getShutterWidthMeters() * NirSpecShutterIndex.COLUMNS / 2;
            double halfHeight = quadrant.getShutterHeightMeters() * NirSpecShutterIndex.ROWS / 2;
            minX = Math.min(minX, quadrant.getReferencePointMeters().getX() - halfWidth);
            maxX = Math.max(maxX, quadrant.getReferencePointMeters().getX() + halfWidth);
            minY = Math.min(minY, quadrant.getReferencePointMeters().getY() - halfHeight);
            maxY = Math.max(maxY, quadrant.getReferencePointMeters().getY() + halfHeight);
        }
        fCentreX = (minX + maxX) / 2;
        fCentreY = (minY + maxY) / 2;
        double[] xs = fAperture.XIdlVert, ys = fAperture.YIdlVert;
        double vertexMinX = Arrays.stream(xs).min().getAsDouble(), vertexMaxX = Arrays.stream(xs).max().getAsDouble();
        double vertexMinY = Arrays.stream(ys).min().getAsDouble(), vertexMaxY = Arrays.stream(ys).max().getAsDouble();
        fIdealX = (vertexMinX + vertexMaxX) / 2;
        fIdealY = (vertexMinY + vertexMaxY) / 2;
        fScaleX = (vertexMaxX - vertexMinX) / (maxX - minX);
        fScaleY = (vertexMaxY - vertexMinY) / (maxY - minY);
    }

    @Override
    public Filter getDefaultFilter() {
        return Filter.CLEAR;
    }

    @Override
    public Angle apaToV3pa(Angle apa) {
        return Angle.degrees(apa.inDegrees() - fAperture.V3IdlYAng.inDegrees());
    }

    @Override
    public Angle v3paToApa(Angle v3pa) {
        return Angle.degrees(v3pa.inDegrees() + fAperture.V3IdlYAng.inDegrees());
    }

    @Override
    public Coords getReferenceCoords() {
        return new Coords(fAperture.V2Ref, fAperture.V3Ref);
    }

    @Override
    public Point2D skyToV2V3Degrees(MsaCoords coords, PointingAndOrient pointing) {
        return toDegrees(pointing.getInverseTelescopeMatrix().times(unitVector(coords.ra() / 3600, coords.dec() / 3600)));
    }

    @Override
    public MsaCoords v2v3DegreesToSky(Point2D.Double point, PointingAndOrient pointing) {
        // The attitude matrix is a rotation, so its transpose is its inverse.
        Point2D.Double sky = toDegrees(pointing.getInverseTelescopeMatrix().transpose().times(unitVector(point.x, point.y)));
        return MsaCoords.arcsecs(((sky.x % 360 + 360) % 360) * 3600, sky.y * 3600);
    }

    @Override
    public Optional<MsaPoint> skyToMsa(MsaCoords coords, PointingAndOrient pointing) {
        Point2D v2v3 = skyToV2V3Degrees(coords, pointing);
        double dV2 = v2v3.getX() * 3600 - fAperture.V2Ref.inArcsecs();
        double dV3 = v2v3.getY() * 3600 - fAperture.V3Ref.inArcsecs();
        double cos = Angle.cos(fAperture.V3IdlYAng), sin = Angle.sin(fAperture.V3IdlYAng);
        return Optional.of(new MsaPoint(fAperture.VIdlParity * (dV2 * cos - dV3 * sin), dV2 * sin + dV3 * cos));
    }

    @Override
    public MsaCoords msaToSky(MsaPoint point, PointingAndOrient pointing) {
        double x = fAperture.VIdlParity * point.getDispersion(), y = point.getSpatial();
        double cos = Angle.cos(fAperture.V3IdlYAng), sin = Angle.sin(fAperture.V3IdlYAng);
        return v2v3DegreesToSky(new Point2D.Double((fAperture.V2Ref.inArcsecs() + x * cos + y * sin) / 3600,
                (fAperture.V3Ref.inArcsecs() - x * sin + y * cos) / 3600), pointing);
    }

    @Override
    public Optional<NirSpecShutterIndex> skyToShutterLocation(MsaCoords coords, PointingAndOrient pointing) {
        return skyToMsa(coords, pointing).flatMap(this::findShutterForPoint);
    }

    /** Empty off the quadrants and on the bars between shutter openings. */
    @Override
    public Optional<NirSpecShutterIndex> findShutterForPoint(MsaPoint point) {
        return Optional.ofNullable(locate(point)).map(Hit::shutter);
    }

    /** The source lies in its shutter's opening within tolerance times the opening on each axis. */
    @Override
    public boolean isSourceInSweetSpot(MsaCoords offsetCoords, PointingAndOrient pointing, double sweetSpotTolerance) {
        Hit hit = skyToMsa(offsetCoords, pointing).map(this::locate).orElse(null);
        return hit != null && Math.abs(hit.dispersion()) <= sweetSpotTolerance * hit.quadrant().getApertureWidthMeters()
                && Math.abs(hit.spatial()) <= sweetSpotTolerance * hit.quadrant().getApertureHeightMeters();
    }

    /**
     * The pointing that moves the targets by the offset: the sky position now at minus the offset,
     * in shutter pitches, from the aperture's reference.
     */
    @Override
    public MsaCoords getPointingForShutterOffset(InstrumentModel.ShutterOffset shutter, PointingAndOrient pointing) {
        return msaToSky(new MsaPoint(-shutter.getDispersionOffset() * fQuadrants[0].getShutterWidthMeters() * fScaleX,
                -shutter.getSpatialOffset() * fQuadrants[0].getShutterHeightMeters() * fScaleY), pointing);
    }

    @Override
    public Configuration getConfiguration(String version) {
        return fPrd.getMsaStateByVersion(version);
    }

    @Override
    public Set<NirSpecShutterIndex> failedOpenShutters() {
        return shuttersIn(ShutterState.STUCK_OPEN);
    }

    @Override
    public Set<NirSpecShutterIndex> failedClosedShutters() {
        return shuttersIn(ShutterState.STUCK_CLOSED);
    }

    private Set<NirSpecShutterIndex> shuttersIn(ShutterState state) {
        Configuration current = fPrd.getCurrentMsaShutterConfiguration();
        return NirSpecShutterIndex.all().filter(i -> current.getShutterState(i) == state).collect(Collectors.toSet());
    }

    /** A shutter hit by a point, with the point's offset from the shutter's centre in metres. */
    private record Hit(NirSpecShutterIndex shutter, MsaFile.Quadrant quadrant, double dispersion, double spatial) {}

    private Hit locate(MsaPoint point) {
        double mx = fCentreX + (point.getDispersion() - fIdealX) / fScaleX;
        double my = fCentreY + (point.getSpatial() - fIdealY) / fScaleY;
        for (int q = 1; q <= 4; q++) {
            MsaFile.Quadrant quadrant = fQuadrants[q - 1];
            double dx = mx - quadrant.getReferencePointMeters().getX(), dy = my - quadrant.getReferencePointMeters().getY();
            double cos = Math.cos(quadrant.getOrientRadians()), sin = Math.sin(quadrant.getOrientRadians());
            double x = (dx * cos + dy * sin) / quadrant.getShutterWidthMeters() + (NirSpecShutterIndex.COLUMNS + 1) / 2.0;
            double y = (-dx * sin + dy * cos) / quadrant.getShutterHeightMeters() + (NirSpecShutterIndex.ROWS + 1) / 2.0;
            NirSpecShutterIndex shutter = NirSpecShutterIndex.of(q, (int) Math.round(x), (int) Math.round(y));
            double offsetX = (x - Math.round(x)) * quadrant.getShutterWidthMeters();
            double offsetY = (y - Math.round(y)) * quadrant.getShutterHeightMeters();
            if (shutter.isValid() && Math.abs(offsetX) <= quadrant.getApertureWidthMeters() / 2
                    && Math.abs(offsetY) <= quadrant.getApertureHeightMeters() / 2) {
                return new Hit(shutter, quadrant, offsetX, offsetY);
            }
        }
        return null;
    }

    private static Matrix unitVector(double lonDegrees, double latDegrees) {
        double lon = Math.toRadians(lonDegrees), lat = Math.toRadians(latDegrees);
        return new Matrix(new double[][]{{Math.cos(lat) * Math.cos(lon)}, {Math.cos(lat) * Math.sin(lon)}, {Math.sin(lat)}});
    }

    private static Point2D.Double toDegrees(Matrix vector) {
        double x = vector.get(0, 0), y = vector.get(1, 0), z = vector.get(2, 0);
        return new Point2D.Double(Math.toDegrees(Math.atan2(y, x)), Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, z)))));
    }
}
