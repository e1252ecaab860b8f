/*
 * Declares the geometry and hardware-state queries of an MSA, generic over the shutter index type
 * T. These cover conversion between APA and V3PA angles, and between sky coordinates, V2/V3
 * degrees and MSA points. They also cover lookup from a sky position or MSA point to a shutter, a
 * sweet-spot test, a configuration looked up by version string, and the sets of failed-open and
 * failed-closed shutters.
 */
package edu.belsavel.libmpt.model;

import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.Optional;
import java.util.Set;

public interface MsaModel<T extends InstrumentModel.ShutterIndex> {

    Filter getDefaultFilter();

    Angle apaToV3pa(Angle apa);

    Angle v3paToApa(Angle v3pa);

    Coords getReferenceCoords();

    Point2D skyToV2V3Degrees(MsaCoords coords, PointingAndOrient pointing);

    MsaCoords v2v3DegreesToSky(Point2D.Double point, PointingAndOrient pointing);

    /**
     * The sky-to-MSA and shutter lookups return Optional so an implementation can report no
     * result, while msaToSky and v2v3DegreesToSky declare a plain return type.
     */
    Optional<MsaPoint> skyToMsa(MsaCoords coords, PointingAndOrient pointing);

    MsaCoords msaToSky(MsaPoint pointWithOffset, PointingAndOrient pointing);

    Optional<T> skyToShutterLocation(MsaCoords coords, PointingAndOrient pointing);

    Optional<T> findShutterForPoint(MsaPoint point);

    boolean isSourceInSweetSpot(MsaCoords offsetCoords, PointingAndOrient pointing, double sweetSpotTolerance);

    MsaCoords getPointingForShutterOffset(InstrumentModel.ShutterOffset shutter, PointingAndOrient pointing);

    Configuration getConfiguration(String version);

    Set<T> failedOpenShutters();

    Set<T> failedClosedShutters();
}
