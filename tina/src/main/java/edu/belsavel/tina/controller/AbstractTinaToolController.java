package edu.belsavel.tina.controller;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The base of a tool plug-in. The controller that loads the tool sets its context and itself, puts
 * the tool's view in the window and its menu items in a menu named after the tool.
 */
public abstract class AbstractTinaToolController {
    protected String fToolName;
    protected String fToolShortName;
    protected String fToolTipText;
    protected Icon fToolIcon;

    /**
     * True once the tool has been activated.
     */
    protected boolean fHasBeenActivated;

    /**
     * The context whose current document the tool works on.
     */
    protected TinaContext fContext;

    private AbstractTinaController fTinaController;

    /**
     * Called by the controller when the tool is shown.
     */
    public void activate() {
        fHasBeenActivated = true;
    }

    public abstract boolean isDocumentTypeSupported(List<String> aDocTypes);

    public abstract JComponent getNewView(int aAreaId);

    public JComponent[] getToolMenus() {
        return new JComponent[0];
    }

    public AbstractTinaController getTinaController() {
        return fTinaController;
    }

    public String getToolName() {
        return fToolName;
    }

    void setTinaController(AbstractTinaController aController, TinaContext aContext) {
        fTinaController = aController;
        fContext = aContext;
    }
}
