package edu.belsavel.tina.undo;

import edu.belsavel.apt.tracking.AnalyticsTracker;

import javax.swing.AbstractButton;

/**
 * Reports the presses of a button to the analytics tracker, under the button's text.
 */
public final class AnalyticsAction {
    private AnalyticsAction() {
    }

    public static void addListner(AbstractButton aButton, AnalyticsTracker.Category aCategory) {
        aButton.addActionListener(e -> AnalyticsTracker.getInstance().trackEvent(aCategory, aButton.getText()));
    }

    /**
     * Adds the reporting listener and returns the same button.
     */
    public static <T extends AbstractButton> T addAnalytics(T aButton, AnalyticsTracker.Category aCategory) {
        addListner(aButton, aCategory);
        return aButton;
    }
}
