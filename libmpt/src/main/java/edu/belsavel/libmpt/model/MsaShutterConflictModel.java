/*
 * Declares pairwise shutter-conflict checks and a sorted list of the shutters conflicting with a
 * primary slit. It also declares mutable settings for a multiplexing limit and for whether
 * stuck-open shutters are ignored.
 */
package edu.belsavel.libmpt.model;

import edu.belsavel.libmpt.instrument.InstrumentModel;

import java.util.List;

public interface MsaShutterConflictModel<T extends InstrumentModel.ShutterIndex> {
    boolean doShuttersConflict(T shutterIndex1, T shutterIndex2);

    List<T> getSortedConflictingShutters(T primarySlit);

    MsaShutterOffsetModel getMsaShutterOffsetModel();

    void setMultiplexingLimit(int limit);

    int getMultiplexingLimit();

    void setIgnoreStuckOpenShutters(boolean ignore);

    boolean ignoreStuckOpenShutters();
}
