/*
 * Logs each update, then with a display hands it to the Swing event thread, which keeps one Swing
 * monitor per task name, creating it on the first update and closing and removing it at 100
 * percent or more.
 */
package edu.belsavel.utilities.progress;

import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import gov.nasa.gsfc.util.MessageLogger;

/**
 * Shows the progress of named tasks, in percent (0..100); 100 closes the task's display. Without
 * a display the progress is only logged.
 */
public final class ProgressMonitor {
    /**
     * Touched only inside the invokeLater tasks, so only on the event thread.
     */
    private static final Map<String, javax.swing.ProgressMonitor> MONITORS = new HashMap<>();

    private ProgressMonitor() {
    }

    public static void setProgress(String task, double percent) {
        setProgress(task, percent, null);
    }

    public static void setProgress(String task, double percent, String note) {
        MessageLogger.getInstance().writeDebug(ProgressMonitor.class, String.format("%s: %.0f%% %s", task, percent, note == null ? "" : note));
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            if (percent >= 100.0) {
                javax.swing.ProgressMonitor monitor = MONITORS.remove(task);
                if (monitor != null) {
                    monitor.close();
                }
                return;
            }
            javax.swing.ProgressMonitor monitor = MONITORS.computeIfAbsent(task,
                    t -> new javax.swing.ProgressMonitor(null, t, "", 0, 100));
            // Zero delays make the dialog appear at once instead of first estimating the duration.
            monitor.setMillisToDecideToPopup(0);
            monitor.setMillisToPopup(0);
            if (note != null) {
                monitor.setNote(note);
            }
            // The fraction is truncated, so 42.9 shows as 42.
            monitor.setProgress((int) percent);
        });
    }
}
