/*
 * Read-only view of a shutter configuration: each shutter's state, the initial state, a version
 * string, the custom flag and the conflicting shutter indexes. ModifiableConfiguration adds
 * setters, and two records describe a fixed-slit setup.
 */
package edu.belsavel.libmpt.configuration;

import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.siaf.SiafEntry;

import java.util.Set;

public interface Configuration {

    ShutterState getShutterState(ShutterIndex index);

    ShutterState getInitialShutterState();

    String getVersionOfInitialState();

    /**
     * Null means no stored version or stored open shutters exist; ArrayConfiguration overrides
     * both.
     */
    default String getStoredVersion() {
        return null;
    }

    default Set<ShutterIndex> getStoredOpenShutters() {
        return null;
    }

    Shutters<ShutterState> shutters();

    boolean isCustomConfiguration();

    Set<ShutterIndex> getConflicts();

    interface ModifiableConfiguration extends Configuration {
        void setShutterState(ShutterIndex index, ShutterState state);
        void setShutters(Configuration shutters);
        void setName(String name);
        String getName();

        default void resetOpenShutters() {
        }

        /**
         * Modifiable configurations count as custom unless an implementation says otherwise.
         */
        default boolean isCustomConfiguration() { return true; }
    }

    /**
     * Defines a fixed slit configuration.
     */
    record Info(FixedSlit fixedSlit) {}

    /**
     * Defines a fixed slit.
     */
    record FixedSlit(SiafEntry slit, Coords source, int sourceId) {
        /**
         * The slit's name is the aperture name of its SIAF entry.
         */
        public String name() {
            return slit.AperName;
        }
    }
}
