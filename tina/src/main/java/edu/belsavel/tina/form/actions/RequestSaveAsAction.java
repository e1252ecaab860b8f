package edu.belsavel.tina.form.actions;

import edu.belsavel.tina.model.TinaDocument;

/**
 * A request, handed to the controller's performAction, to save a document to a file the user picks.
 */
public class RequestSaveAsAction {
    private final TinaDocument fDocument;

    public RequestSaveAsAction(TinaDocument aDocument) {
        fDocument = aDocument;
    }

    public TinaDocument getDocument() {
        return fDocument;
    }
}
