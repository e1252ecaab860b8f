package edu.belsavel.utilities;

public final class SystemProperties {
    /**
     * Set to true for staff (BelsaVel) mode, e.g. -Dbelsavel.mode=true.
     */
    public static final String BELSAVEL_MODE_PROPERTY = "belsavel.mode";

    private SystemProperties() {
    }

    public static boolean isBelsaVelMode() {
        return Boolean.getBoolean(BELSAVEL_MODE_PROPERTY);
    }
}
