package edu.belsavel.apt;

import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.model.TinaDocument;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * The program: the desktop shell with the Submission tool in it, working on proposal files.
 * Start: {@code AptApplication [proposal file]}; without a file the tool shows its about box.
 */
public class AptApplication extends AbstractTinaController {
    public static final String VERSION = "1.0";

    public AptApplication() {
        super("APT", VERSION);
    }

    @Override
    protected TinaDocument newDocument() {
        return new ProposalDocument(getApplicationVersion());
    }

    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            AptApplication application = new AptApplication();
            application.addPlugIn(new SubmissionClient());
            if (args.length > 0) {
                try {
                    application.openDocument(new File(args[0]));
                } catch (IOException e) {
                    MessageLogger.getInstance().writeError(AptApplication.class, "Could not open " + args[0] + ": " + e.getMessage(), true);
                }
            }
            application.showWindow();
        });
    }
}
