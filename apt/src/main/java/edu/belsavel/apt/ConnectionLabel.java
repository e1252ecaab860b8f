/*
 * Shows Online in green or Offline in red, with a matching tooltip, from the connection state it
 * reads inside a Cosi constraint.
 */
package edu.belsavel.apt;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Shows whether the submission server answers.
 */
public class ConnectionLabel extends JLabel {
    public ConnectionLabel() {
        // Finishes Cosi setup, so showConnection runs now and again whenever the online state it
        // reads changes.
        Cosi.completeInitialization(this, ConnectionLabel.class);
    }

    @CosiConstraint
    private void showConnection() {
        boolean onLine = ConnectionManager.isOnLine();
        setText(onLine ? "Online" : "Offline");
        setForeground(onLine ? new Color(0, 128, 0) : Color.RED);
        setToolTipText(onLine ? "The submission server answers" : "The submission server does not answer");
    }
}
