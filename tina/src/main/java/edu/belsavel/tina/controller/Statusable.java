package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocument;

/**
 * A plug-in that can tell whether it is fit to work on a document, e.g. whether it is up to date.
 */
public interface Statusable {
    /**
     * Returns the issue this plug-in has with the document, or null when there is none.
     */
    StatusIssue getStatusIssue(TinaDocument aDocument);

    /**
     * An issue: a one-line explanation and a longer one ("" when there is none).
     */
    record StatusIssue(String shortExplanation, String longExplanation) {
    }
}
