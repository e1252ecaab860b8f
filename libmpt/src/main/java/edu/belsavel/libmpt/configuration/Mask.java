/*
 * A per-shutter availability mask that can be copied, applied on top of another mask, and asked to
 * mask the shutters that conflict with a given one.
 */
package edu.belsavel.libmpt.configuration;

import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;

public interface Mask {

    /**
     * Status of one shutter in a mask; getName gives the display text.
     */
    enum MaskStatus {
        AVAILABLE("Available"),
        MASKED("Masked"),
        MASK_STUCK("Mask Stuck"),
        MASK_CONFLICT("Mask Conflict");

        final String fName;
        MaskStatus(String name) {
            fName = name;
        }

        public String getName() {
            return fName;
        }
    }

    Mask copy();

    MsaShutterConflictModel getShutterConflictModel();
    boolean isAvailable(ShutterIndex index);
    void maskConflictingShutters(ShutterIndex index);
    void applyMask(Mask mask);
}
