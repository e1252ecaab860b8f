package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocument;

/**
 * Told by the context when its current document changes.
 */
public interface TinaCurrentDocumentListener {
    void currentDocumentChanged(TinaDocument aOldDocument, TinaDocument aNewDocument);
}
