package edu.belsavel.tina.view;

import edu.belsavel.tina.TinaConstants;

import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shown in place of a tool's form while no document is open.
 */
public class ToolAboutBox extends JPanel {
    public ToolAboutBox(String aToolName) {
        super(new GridBagLayout());
        JLabel label = new JLabel("<html><center>" + aToolName + "<br><br>No proposal is open. Open one with File &gt; Open...</center></html>");
        label.setFont(TinaConstants.HEADINGFONT);
        add(label);
    }
}
