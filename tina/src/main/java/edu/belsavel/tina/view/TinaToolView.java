package edu.belsavel.tina.view;

import javax.swing.JComponent;

/**
 * A tool's view; the controller puts its component in the window.
 */
public interface TinaToolView {
    JComponent getJComponent();
}
