package edu.belsavel.libmpt.providers;

import edu.belsavel.libmpt.configuration.Configuration;

/**
 * Provides access to a shutter configuration plus some configuration properties,
 * such as the name of the configuration.
 *
 * This interface is to be implemented by whatever object owns the shutter configuration.
 */
public interface MsaConfigurationProvider<T extends Configuration>
{

    /** Returns the internal ShutterConfiguration. */
    T getShutterConfig();

    /** Sets the internal ShutterConfiguration. */
    void setShutterConfig(Configuration.ModifiableConfiguration newConfig, boolean includeEdges);

    /** Returns whether every slitlet of this configuration is a single shutter. */
    boolean isSingleShutterSlitletConfiguration();

    /** Returns true if the other configuration differs from this one. */
    boolean diff(MsaConfigurationProvider<T> other);

    /** Returns the name of this configuration. */
    String getName();

    /** Sets the name of this configuration. */
    void setName(String name);

    /** Returns the master background setting of this configuration. */
    boolean getMasterBackground();

    /** Sets the master background setting of this configuration. */
    void setMasterBackground(boolean useBackgroundAlg);

}
