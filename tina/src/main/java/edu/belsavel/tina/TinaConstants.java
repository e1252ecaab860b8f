package edu.belsavel.tina;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Fonts, colours and icons shared by the views of the program.
 */
public final class TinaConstants {
    public static final Font HEADINGFONT = new Font(Font.SANS_SERIF, Font.BOLD, 16);

    /**
     * The background of a read-only area.
     */
    public static final Color DISABLEDCOLOR_OPAQUE = new Color(230, 230, 230);

    /**
     * A small red disc, put beside a field whose value is wrong.
     */
    public static final Icon ERRORICON = new Icon() {
        @Override
        public void paintIcon(Component aComponent, Graphics aGraphics, int aX, int aY) {
            aGraphics.setColor(Color.RED);
            aGraphics.fillOval(aX, aY, getIconWidth(), getIconHeight());
        }

        @Override
        public int getIconWidth() {
            return 12;
        }

        @Override
        public int getIconHeight() {
            return 12;
        }
    };

    private TinaConstants() {
    }
}
