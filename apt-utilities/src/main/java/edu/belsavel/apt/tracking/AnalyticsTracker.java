/*
 * STAND-IN: usage analytics is an outside service; this plain stand-in only logs each event.
 */
package edu.belsavel.apt.tracking;

import gov.nasa.gsfc.util.MessageLogger;

/**
 * Records usage events (stand-in: logs them at debug level, sends nothing).
 */
public final class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public enum Category {
        SUBMISSION
    }

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Category category, String action) {
        MessageLogger.getInstance().writeDebug(AnalyticsTracker.class, "Analytics event " + category + ": " + action);
    }
}
