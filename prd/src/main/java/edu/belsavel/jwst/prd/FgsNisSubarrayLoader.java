/*
 * Gives per-subarray readout values for a loader whose map is keyed by subarray name alone. Each
 * getter looks the name up in subarrayMap() and returns one field of the stored FrameTime, with no
 * fallback for a name that is not in the map.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.utilities.compatibility.Project;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

class FgsNisSubarrayLoader extends PrdSubarrayLoader<Map<String, FrameTime>> {

    FgsNisSubarrayLoader(Element parent, Project project) {
        // A single key function, matching the single-level Map<String, FrameTime> this loader
        // holds.
        super(parent, project, List.of(FrameTime::getSubarrayName));
        Cosi.completeInitialization(this, FgsNisSubarrayLoader.class);
    }

    int getRows(String subarrayName) {
        return subarrayMap().get(subarrayName).getRows();
    }

    int getColumns(String subarrayName) {
        return subarrayMap().get(subarrayName).getColumns();
    }

    int getNumResetRows(String subarrayName) {
        return subarrayMap().get(subarrayName).getNumResetRows();
    }

    double getFrameReadTime(String subarrayName) {
        return subarrayMap().get(subarrayName).getFrameReadTime();
    }

    int getNumOutputs(String subarrayName) {
        return subarrayMap().get(subarrayName).getNumOutputs();
    }

    int getNImagesMax(String subarrayName) {
        return subarrayMap().get(subarrayName).getNImagesMax();
    }

    int getNRowsPktMax(String subarrayName) {
        return subarrayMap().get(subarrayName).getNRowsPktMax();
    }

}
