/*
 * Holds one optional directory path for saving heatmaps and compares it by value. Unlike the
 * planner option classes, it has no report rows and no reflective toString.
 */
package edu.belsavel.libmpt.planner.specification;

import java.util.Objects;

public class DebuggingSpecification {

    private final String fSaveHeatmapDirectory;

    public DebuggingSpecification(String saveHeatmapDirectory) {
        fSaveHeatmapDirectory = saveHeatmapDirectory;
    }

    /**
     * A constant 13 is mixed in with the path; a null path hashes and compares without error.
     */
    @Override
    public int hashCode() {
        return Objects.hash(13, getSaveHeatmapDirectory());
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof DebuggingSpecification other) && Objects.equals(getSaveHeatmapDirectory(), other.getSaveHeatmapDirectory());
    }

    public String getSaveHeatmapDirectory() {
        return fSaveHeatmapDirectory;
    }
}
