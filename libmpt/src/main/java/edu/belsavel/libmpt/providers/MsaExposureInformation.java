/*
 * Exposes one exposure's values for reading only: its MSA position, pointing and orientation, V3
 * position angle, theta, filter and configuration metadata, with no setters.
 */
package edu.belsavel.libmpt.providers;

import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.configuration.ConfigurationMetaData;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.util.angle.Angle;

/**
 * A read-only view of one exposure.
 */
public interface MsaExposureInformation {

    MsaCoords getPosition();

    PointingAndOrient getPointingAndOrient();

    Angle getV3Pa();

    Angle getTheta();

    Filter getFilter();

    ConfigurationMetaData getMetaData();
}
