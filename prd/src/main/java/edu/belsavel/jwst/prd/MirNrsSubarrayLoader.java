/*
 * Serves readout values from a loader whose data is keyed by both readout pattern and subarray
 * name. Each getter goes through getFrameTime, which walks both map levels and yields an empty
 * Optional when either key is missing. The getter then returns 0 or 0.0, which looks the same as a
 * stored zero. isValidSubarrayReadoutPattern tells the two cases apart.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.utilities.compatibility.Project;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.w3c.dom.Element;

class MirNrsSubarrayLoader extends PrdSubarrayLoader<Map<String, Map<String, FrameTime>>> {

    MirNrsSubarrayLoader(Element parent, Project project) {
        // The readout pattern key function comes first, matching the outer map level described at
        // getFrameTime.
        super(parent, project, List.of(FrameTime::getReadoutPattern,
                FrameTime::getSubarrayName));
        Cosi.completeInitialization(this, MirNrsSubarrayLoader.class);
    }

    int getRows(String subarrayName, String readoutPattern) {
        return getFrameTime(subarrayName, readoutPattern).map(FrameTime::getRows).orElse(0);
    }

    int getColumns(String subarrayName, String readoutPattern) {
        return getFrameTime(subarrayName, readoutPattern).map(FrameTime::getColumns).orElse(0);
    }

    int getNumResetRows(String subarrayName, String readoutPattern) {
        return getFrameTime(subarrayName, readoutPattern).map(FrameTime::getNumResetRows).orElse(0);
    }

    double getFrameReadTime(String subarrayName, String readoutPattern) {
        return getFrameTime(subarrayName, readoutPattern).map(FrameTime::getFrameReadTime).orElse(0.0);
    }

    int getNumOutputs(String subarrayName, String readoutPattern) {
        return getFrameTime(subarrayName, readoutPattern).map(FrameTime::getNumOutputs).orElse(0);
    }

    int getNImagesMax(String subarrayName, String readoutPattern) {
        return getFrameTime(subarrayName, readoutPattern).map(FrameTime::getNImagesMax).orElse(0);
    }

    int getNRowsPktMax(String subarrayName, String readoutPattern) {
        return getFrameTime(subarrayName, readoutPattern).map(FrameTime::getNRowsPktMax).orElse(0);
    }

    boolean isValidSubarrayReadoutPattern(String subarrayName, String readoutPattern) {
        // True only when the pattern is an outer key and its inner map holds the subarray name.
        return subarrayMap().containsKey(readoutPattern) && subarrayMap().get(readoutPattern).containsKey(subarrayName);
    }

    // The outer map is keyed by readout pattern, the inner one by subarray name
    private Optional<FrameTime> getFrameTime(String subarrayName, String readoutPattern) {
        // Example: a known pattern with an unknown subarray gives a null inner lookup, which
        // Optional.map turns into an empty Optional.
        return Optional.ofNullable(subarrayMap().get(readoutPattern)).map(map -> map.get(subarrayName));
    }
}
