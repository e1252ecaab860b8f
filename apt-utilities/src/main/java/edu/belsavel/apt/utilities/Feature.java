package edu.belsavel.apt.utilities;

/**
 * Feature flags. A feature is enabled by the system property "apt.feature." followed by the
 * constant's name, e.g. -Dapt.feature.NIRCAM_SUSCEPTIBILITY=true.
 */
public enum Feature {
    NIRCAM_SUSCEPTIBILITY;

    public boolean isEnabled() {
        return Boolean.getBoolean("apt.feature." + name());
    }
}
