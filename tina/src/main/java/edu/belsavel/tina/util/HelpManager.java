package edu.belsavel.tina.util;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Shows the help pages shipped with the program: the topic "X" is the class-path page
 * /help/X.html.
 */
public final class HelpManager {
    private static final HelpManager sInstance = new HelpManager();

    private HelpManager() {
    }

    public static HelpManager getInstance() {
        return sInstance;
    }

    /**
     * Shows the topic's page in a window with the given title.
     */
    public void displayTopic(String aTopic, String aTitle) {
        URL page = HelpManager.class.getResource("/help/" + aTopic + ".html");
        try {
            if (page == null) {
                throw new IOException("no help page for topic " + aTopic);
            }
            JEditorPane pane = new JEditorPane(page);
            pane.setEditable(false);
            JFrame frame = new JFrame(aTitle);
            frame.add(new JScrollPane(pane));
            frame.setSize(600, 500);
            frame.setVisible(true);
        } catch (IOException e) {
            MessageLogger.getInstance().writeError(this, "Help is not available: " + e.getMessage(), true);
        }
    }
}
