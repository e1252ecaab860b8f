/*
 * Keeps the document the tools share; setting it, as the controller does after reading a file,
 * hands the old and new document to every listener in the order they were added.
 */
package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the document the tools work on and tells the listeners when it changes.
 */
public class TinaContext {
    private TinaDocument fCurrentDocument;

    private final List<TinaCurrentDocumentListener> fListeners = new ArrayList<>();

    public TinaDocument getCurrentDocument() {
        return fCurrentDocument;
    }

    public void setCurrentDocument(TinaDocument aDocument) {
        TinaDocument old = fCurrentDocument;
        fCurrentDocument = aDocument;
        // Listeners are called on every set, even when the new document is the same as the old one
        // or is null.
        for (TinaCurrentDocumentListener l : fListeners) {
            l.currentDocumentChanged(old, aDocument);
        }
    }

    public void addCurrentDocumentListener(TinaCurrentDocumentListener aListener) {
        fListeners.add(aListener);
    }
}
