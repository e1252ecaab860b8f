/*
 * A modifiable shutter configuration that keeps one ShutterState per shutter index. It records the
 * indexes where a requested change broke the transition rules as conflicts. It is usually built
 * from another Configuration, whose initial state, conflicts and shutter states are copied in. It
 * can also keep a stored version and a set of shutters that resetOpenShutters later asks to open.
 * setShutterState passes each change through ShutterState.canTransitionTo, so a stuck shutter is
 * never set to OPEN or CLOSED.
 */
package edu.belsavel.libmpt.configuration;

import static com.google.common.base.Preconditions.checkNotNull;
import static edu.belsavel.libmpt.configuration.ShutterState.CLOSED;
import static edu.belsavel.libmpt.configuration.ShutterState.OPEN;
import static edu.belsavel.libmpt.configuration.ShutterState.STUCK_CLOSED;
import static edu.belsavel.libmpt.configuration.ShutterState.STUCK_CLOSED_CONFLICT;

import edu.belsavel.libmpt.configuration.Configuration.ModifiableConfiguration;
import edu.belsavel.libmpt.configuration.Shutters.ModifiableShutters;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;

import java.util.HashSet;
import java.util.Set;

/**
 * An array configuration defines the state of each shutter.
 */
public class ArrayConfiguration implements ModifiableConfiguration {

    private static final ShutterState DEFAULT = CLOSED;

    /**
     * Class-wide counter that gives each instance the next number, starting at 1, so the default
     * names run "Config #1", "Config #2", and so on.
     */
    private static int sIndex = 1;
    private final int fIndex = sIndex ++;
    private String fName = "Config #" + fIndex;

    private final ModifiableShutters<ShutterState> fShutters;
    private ShutterState fInitialShutterState = DEFAULT;
    private final String fConfigVersion;
    private String fStoredVersion;
    private boolean fIsCustom;
    private final Set<ShutterIndex> fConflicts = new HashSet<>();
    private Set<ShutterIndex> fStoredOpenShutters = new HashSet<>();


    public ArrayConfiguration(Configuration config, int shutterCount) {
        checkNotNull(config);
        // Every shutter starts CLOSED before the source states are copied over it.
        fShutters = new ModifiableShutters<>(DEFAULT, ShutterState.values(), shutterCount);
        fConfigVersion = config.getVersionOfInitialState();
        // setShutters already copies the source's conflicts; adding them again below only repeats
        // entries, which the set drops.
        setShutters(config);
        fIsCustom = config.isCustomConfiguration();
        fConflicts.addAll(config.getConflicts());
    }

    public ArrayConfiguration(Configuration config) {
        this(config, config.shutters().shutterCount());
    }

    public ArrayConfiguration(Configuration config, boolean customConfiguration) {
        this (config, config.shutters().shutterCount());
        // The explicit flag replaces the custom flag taken from the source configuration.
        fIsCustom = customConfiguration;
    }

    public ArrayConfiguration(Configuration config, String storedVersion, Set<ShutterIndex> storedOpenShutters) {
        this (config, config.shutters().shutterCount(), storedVersion, storedOpenShutters);
    }

    public ArrayConfiguration(Configuration config, int shutterCount, String storedVersion, Set<ShutterIndex> storedOpenShutters) {
        this (config, shutterCount);
        fStoredVersion = storedVersion;
        // The stored open-shutter set is kept by reference, not copied.
        fStoredOpenShutters = storedOpenShutters;
    }

    /**
     * With no source configuration, all shutters are CLOSED, no conflicts exist, the stored
     * version is null, and the configuration counts as custom.
     */
    public ArrayConfiguration(String versionOfInitialState, int shutterCount) {
        fConfigVersion = versionOfInitialState;
        fShutters = new ModifiableShutters<>(DEFAULT, ShutterState.values(), shutterCount);
        fIsCustom = true;
    }

    public void setName(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public boolean isCustomConfiguration() {
        return fIsCustom;
    }

    public Set<ShutterIndex> getConflicts() {
        return fConflicts;
    }

    @Override
    public void setShutterState(ShutterIndex index, ShutterState state) {
        // For an allowed change, such as CLOSED to OPEN, the state is set. For a forbidden one,
        // the index is only recorded as a conflict. When a STUCK_CLOSED shutter is asked to open,
        // it also becomes STUCK_CLOSED_CONFLICT. A STUCK_OPEN shutter asked to close keeps its
        // state and only gains a conflict entry. Invalid indexes are ignored in both branches.
        ShutterState currentState = getShutterState(index);
        if (currentState.canTransitionTo(state)) {
            if (!fShutters.isValid(index)) return;
            fShutters.set(index, state);
        } else {
            if (!fShutters.isValid(index)) return;

            // The 'stuckClosed-conflict' state is like 'stuckClosed', except for conflicting shutters that can be opened.
            if (currentState.getName().equals(STUCK_CLOSED.getName())) {
                if (state.isOpen())
                    fShutters.set(index, STUCK_CLOSED_CONFLICT);
            }
            fConflicts.add(index);
        }
    }

    @Override
    public ShutterState getShutterState(ShutterIndex index) {
        // Indexes outside the array read as CLOSED, which lets setShutterState check transitions
        // before it checks validity.
        if (!fShutters.isValid(index)) return DEFAULT;
        return fShutters.get(index);
    }

    @Override
    public ShutterState getInitialShutterState() {
        return fInitialShutterState;
    }

    @Override
    public String toString() {
        return fName;
    }

    @Override
    public String getVersionOfInitialState() {
        return fConfigVersion;
    }

    @Override
    public String getStoredVersion() {
        return fStoredVersion;
    }

    @Override
    public Set<ShutterIndex> getStoredOpenShutters() {
        return fStoredOpenShutters;
    }

    @Override
    public Shutters<ShutterState> shutters() {
        return fShutters;
    }

    @Override
    public void setShutters(Configuration newShutters) {
        // A null source leaves everything unchanged; otherwise the conflicts are replaced rather
        // than merged.
        if (newShutters != null) {
            fInitialShutterState = newShutters.getInitialShutterState();
            fConflicts.clear();
            fConflicts.addAll(newShutters.getConflicts());
            Shutters<ShutterState> newShutterStates = newShutters.shutters();
            // The loop is bounded by this array's own shutter count and reads the source by the
            // same integer index.
            for (int index = 0; index < fShutters.shutterCount(); index++)
                fShutters.set(index, newShutterStates.get(index));
        }
    }

    public void setCustomConfiguration(boolean isCustom) {
        fIsCustom = isCustom;
    }

    @Override
    public void resetOpenShutters() {
        // Each stored shutter is requested as OPEN through setShutterState, so a stuck shutter
        // becomes a conflict instead of being opened.
        fStoredOpenShutters.forEach(shutter -> setShutterState(shutter, OPEN));
    }
}
