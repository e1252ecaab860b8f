/*
 * Tracks a MaskStatus for each shutter, all AVAILABLE at first, and reports a shutter as available
 * only when its index is valid and its status is still AVAILABLE. maskConflictingShutters chooses
 * a status from the shutter's current one and passes it to a protected hook that subclasses can
 * override.
 */
package edu.belsavel.libmpt.configuration;

import static edu.belsavel.libmpt.configuration.Mask.MaskStatus.AVAILABLE;
import static edu.belsavel.libmpt.configuration.Mask.MaskStatus.MASKED;

import edu.belsavel.libmpt.configuration.Shutters.ModifiableShutters;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;

public class ConfigurationMask implements Mask {

    /**
     * Protected so subclasses can read and change the statuses directly.
     */
    protected final ModifiableShutters<MaskStatus> fMaskStatus;

    protected ConfigurationMask(ConfigurationMask maskToCopy) {
        // Copies the source mask's statuses, so changes to the copy stay separate from the
        // original.
        fMaskStatus = maskToCopy.fMaskStatus.modifiableCopy();
    }

    protected ConfigurationMask(Configuration config) {
        // Sized to the configuration's shutter count, with every shutter AVAILABLE.
        fMaskStatus = new ModifiableShutters<MaskStatus>(AVAILABLE, MaskStatus.values(), config.shutters().shutterCount());
    }

    @Override
    public ConfigurationMask copy() {
        return new ConfigurationMask(this);
    }

    @Override
    public MsaShutterConflictModel getShutterConflictModel() {
        return null;
    }

    private MaskStatus getStatus(ShutterIndex index) {
        return fMaskStatus.get(index);
    }

    @Override
    public boolean isAvailable(ShutterIndex index) {
        // An invalid index is rejected before the lookup and counts as unavailable.
        if (!index.isValid()) return false;
        return getStatus(index) == AVAILABLE;
    }

    @Override
    public void maskConflictingShutters(ShutterIndex index) {
        MaskStatus maskState;
        // A shutter that is already not AVAILABLE leads to MASK_CONFLICT; an AVAILABLE one leads
        // to MASKED.
        if (fMaskStatus.get(index) != AVAILABLE) {
            maskState = MaskStatus.MASK_CONFLICT;
        } else {
            maskState = MASKED;
        }
        maskConflictingShuttersInternal(index, maskState);
    }

    /**
     * Does nothing here; subclasses override it to apply the chosen status.
     */
    protected void maskConflictingShuttersInternal(ShutterIndex index, MaskStatus status) {
    }

    @Override
    public void applyMask(Mask mask) {
    }

}
