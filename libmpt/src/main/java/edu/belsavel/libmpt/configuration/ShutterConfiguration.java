/*
 * A fixed, non-custom configuration with no conflicts, plus two constants that report every
 * shutter as CLOSED or as OPEN.
 */
package edu.belsavel.libmpt.configuration;

import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;

import java.util.Collections;
import java.util.Set;

public interface ShutterConfiguration extends Configuration {

    @Override
    default boolean isCustomConfiguration() {
        return false;
    }

    @Override
    default Set<ShutterIndex> getConflicts() {
        return Collections.emptySet();
    }

    /**
     * Both constants report this version string.
     */
    String ALL_CLOSED_VERSION_NUMBER = "-1";  // This is a pseudo version number...
    /**
     * Every shutter reads CLOSED, and shutters() returns a new constant-valued collection on each
     * call.
     */
    ShutterConfiguration ALL_CLOSED = new ShutterConfiguration() {
        @Override
        public ShutterState getShutterState(ShutterIndex index) {
            return ShutterState.CLOSED;
        }

        @Override
        public String getVersionOfInitialState() {
            return ALL_CLOSED_VERSION_NUMBER;
        }

        @Override
        public Shutters<ShutterState> shutters() {
            return new Shutters.ConstantShutters<>(ShutterState.CLOSED, ShutterState.values());
        }

        @Override
        public String toString() {
            return "No Broken Shutters";
        }

        @Override
        public ShutterState getInitialShutterState() {
            return ShutterState.CLOSED;
        }
    };

    /**
     * Every shutter reads OPEN; it shares the version string and the display text of ALL_CLOSED.
     */
    ShutterConfiguration ALL_OPENED = new ShutterConfiguration() {
        @Override
        public ShutterState getShutterState(ShutterIndex index) {
            return ShutterState.OPEN;
        }

        @Override
        public String getVersionOfInitialState() {
            return ALL_CLOSED_VERSION_NUMBER;
        }

        @Override
        public Shutters<ShutterState> shutters() {
            return new Shutters.ConstantShutters<>(ShutterState.OPEN, ShutterState.values());
        }

        @Override
        public String toString() {
            return "No Broken Shutters";
        }

        @Override
        public ShutterState getInitialShutterState() {
            return ShutterState.OPEN;
        }
    };
}
