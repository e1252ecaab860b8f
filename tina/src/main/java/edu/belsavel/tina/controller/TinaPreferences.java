package edu.belsavel.tina.controller;

import java.util.prefs.Preferences;

/**
 * The program's preferences, kept in the user's Java preferences. Where the user has set none, the
 * system properties tina.forceTest (default false) and tina.warnWhenTest (default true) apply.
 */
public class TinaPreferences {
    private final Preferences fPreferences = Preferences.userNodeForPackage(TinaPreferences.class);

    /**
     * Whether the tools start in test mode.
     */
    public boolean getForceTest() {
        return fPreferences.getBoolean("forceTest", Boolean.getBoolean("tina.forceTest"));
    }

    /**
     * Whether a test submission asks for confirmation first.
     */
    public boolean getWarnWhenTest() {
        return fPreferences.getBoolean("warnWhenTest", Boolean.parseBoolean(System.getProperty("tina.warnWhenTest", "true")));
    }
}
