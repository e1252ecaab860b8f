/*
 * A JDialog subclass whose constructors pass straight through to JDialog's.
 */
package edu.belsavel.tina.view;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * The program's dialogs.
 */
public class TinaDialog extends JDialog {
    public TinaDialog() {
        super();
    }

    public TinaDialog(Window aOwner, String aTitle) {
        super(aOwner, aTitle);
    }
}
