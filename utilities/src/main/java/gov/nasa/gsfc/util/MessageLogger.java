package gov.nasa.gsfc.util;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The program's message log, on java.util.logging with one logger per source name. Errors written
 * with the show-user flag are also shown in a dialog when a display exists.
 */
public final class MessageLogger {
    private static final MessageLogger INSTANCE = new MessageLogger();

    private MessageLogger() {
    }

    public static MessageLogger getInstance() {
        return INSTANCE;
    }

    public void writeDebug(Object source, String msg) {
        logger(source).log(Level.FINE, msg);
    }

    public void writeWarning(Object source, String msg) {
        logger(source).log(Level.WARNING, msg);
    }

    public void writeError(Object source, String msg) {
        writeError(source, msg, false);
    }

    public void writeError(Object source, String msg, boolean showUser) {
        logger(source).log(Level.SEVERE, msg);
        if (showUser && !GraphicsEnvironment.isHeadless()) {
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE));
        }
    }

    /**
     * The source may be an object, a Class, a String or null.
     */
    private static Logger logger(Object source) {
        String name;
        if (source == null) {
            name = MessageLogger.class.getName();
        } else if (source instanceof Class<?> c) {
            name = c.getName();
        } else if (source instanceof String s) {
            name = s;
        } else {
            name = source.getClass().getName();
        }
        return Logger.getLogger(name);
    }
}
