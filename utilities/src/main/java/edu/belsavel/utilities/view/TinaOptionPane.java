package edu.belsavel.utilities.view;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

import gov.nasa.gsfc.util.MessageLogger;

/**
 * The program's dialogs: JOptionPane's, plus an HTML label whose links open in the browser.
 */
public class TinaOptionPane extends JOptionPane {

    /**
     * A non-editable HTML pane that looks like a label; clicked links open in the desktop browser.
     */
    public static JEditorPane createClickableHtmlLabel(String html) {
        JEditorPane pane = new JEditorPane("text/html", html);
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(UIManager.getFont("Label.font"));
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null && Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().browse(URI.create(e.getURL().toString()));
                } catch (Exception ex) {
                    MessageLogger.getInstance().writeError(TinaOptionPane.class, "Cannot open " + e.getURL() + ": " + ex);
                }
            }
        });
        return pane;
    }
}
