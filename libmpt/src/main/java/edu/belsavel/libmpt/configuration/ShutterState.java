/*
 * The states a shutter can be in, with a table of which states each one may change to. Whether a
 * shutter can be controlled, is open, or is planned open all follow from that table and from the
 * state itself.
 */
package edu.belsavel.libmpt.configuration;

import com.google.common.collect.Maps;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public enum ShutterState {

    OPEN("Open"),
    CLOSED("Closed"),
    STUCK_OPEN("Stuck Open"),
    STUCK_CLOSED("Stuck Closed"),
    // The 'stuckClosed-conflict' state is like 'stuckClosed', but for conflicting shutters that can be opened.
    STUCK_CLOSED_CONFLICT("Stuck Closed Conflict");

    final String fName;

    /**
     * OPEN and CLOSED may change to OPEN, CLOSED, STUCK_OPEN or STUCK_CLOSED, but not to
     * STUCK_CLOSED_CONFLICT. Each stuck state may change only to itself.
     */
    private static final Map<ShutterState, Set<ShutterState>> LEGAL_TRANSITIONS = Maps.newEnumMap(ShutterState.class);

    static {
        final EnumSet<ShutterState> states = EnumSet.of(OPEN, STUCK_OPEN, CLOSED, STUCK_CLOSED);
        LEGAL_TRANSITIONS.put(OPEN, states);
        LEGAL_TRANSITIONS.put(CLOSED, states);
        LEGAL_TRANSITIONS.put(STUCK_OPEN, EnumSet.of(STUCK_OPEN));
        LEGAL_TRANSITIONS.put(STUCK_CLOSED, EnumSet.of(STUCK_CLOSED));
        LEGAL_TRANSITIONS.put(STUCK_CLOSED_CONFLICT, EnumSet.of(STUCK_CLOSED_CONFLICT));
    }

    ShutterState(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public boolean canTransitionTo(ShutterState otherState) {
        return LEGAL_TRANSITIONS.get(this).contains(otherState);
    }

    /**
     * True only for OPEN and CLOSED, the two states that may change to OPEN.
     */
    public boolean canControl() {return canTransitionTo(OPEN);}
    
    public boolean isOpen() {
        // STUCK_OPEN counts as open even though it cannot be controlled.
        return this == OPEN || this == STUCK_OPEN;
    }

    /**
     * Open and controllable together, which holds only for OPEN.
     */
    public boolean isPlannedOpen() { return  isOpen() && canControl(); }
}
