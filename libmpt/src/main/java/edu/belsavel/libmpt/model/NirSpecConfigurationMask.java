package edu.belsavel.libmpt.model;

import static edu.belsavel.libmpt.configuration.Mask.MaskStatus.AVAILABLE;
import static edu.belsavel.libmpt.configuration.Mask.MaskStatus.MASKED;
import static edu.belsavel.libmpt.configuration.Mask.MaskStatus.MASK_STUCK;

import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ConfigurationMask;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;

/**
 * The shutters still free for a new slitlet in a configuration: stuck shutters are masked, and
 * each open shutter masks itself and the shutters that conflict with it, as does each stuck-open
 * shutter unless the conflict model ignores them. With no conflict model a shutter masks only
 * itself.
 */
public class NirSpecConfigurationMask extends ConfigurationMask {

    private final MsaShutterConflictModel<NirSpecShutterIndex> fConflictModel;

    /**
     * @param config a configuration with a state for every shutter
     */
    public NirSpecConfigurationMask(Configuration config, MsaShutterConflictModel<NirSpecShutterIndex> conflictModel) {
        super(config);
        fConflictModel = conflictModel;
        for (NirSpecShutterIndex i : NirSpecShutterIndex.ALL) {
            ShutterState state = config.getShutterState(i);
            if (!state.canControl()) {
                fMaskStatus.set(i, MASK_STUCK);
            }
            if (state == ShutterState.OPEN || state == ShutterState.STUCK_OPEN && (conflictModel == null || !conflictModel.ignoreStuckOpenShutters())) {
                maskConflictingShutters(i);
            }
        }
    }

    private NirSpecConfigurationMask(NirSpecConfigurationMask maskToCopy) {
        super(maskToCopy);
        fConflictModel = maskToCopy.fConflictModel;
    }

    @Override
    public NirSpecConfigurationMask copy() {
        return new NirSpecConfigurationMask(this);
    }

    @Override
    public MsaShutterConflictModel<NirSpecShutterIndex> getShutterConflictModel() {
        return fConflictModel;
    }

    @Override
    protected void maskConflictingShuttersInternal(ShutterIndex index, MaskStatus status) {
        mask(index, status);
        if (fConflictModel != null) {
            fConflictModel.getSortedConflictingShutters((NirSpecShutterIndex) index).forEach(i -> mask(i, status));
        }
    }

    /** Masks every shutter that the other mask does not leave available; null changes nothing. */
    @Override
    public void applyMask(Mask mask) {
        if (mask != null) {
            for (NirSpecShutterIndex i : NirSpecShutterIndex.ALL) {
                if (!mask.isAvailable(i)) {
                    mask(i, MASKED);
                }
            }
        }
    }

    private void mask(ShutterIndex index, MaskStatus status) {
        if (fMaskStatus.get(index) == AVAILABLE) {
            fMaskStatus.set(index, status);
        }
    }
}
