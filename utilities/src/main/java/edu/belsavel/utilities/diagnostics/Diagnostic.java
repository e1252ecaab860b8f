package edu.belsavel.utilities.diagnostics;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * A message about a problem in a document, reported on a Diagnosable with a severity.
 */
public class Diagnostic {
    public enum Severity {
        INFORMATION, WARNING, ERROR
    }

    /**
     * The severities counted as "errors and/or warnings".
     */
    public static final Set<Severity> DANGER_INDICATING_SEVERITIES =
            Collections.unmodifiableSet(EnumSet.of(Severity.WARNING, Severity.ERROR));

    private final Diagnosable fDiagnosable;
    private final Severity fSeverity;
    private final String fText;

    public Diagnostic(Diagnosable diagnosable, Severity severity, String text) {
        fDiagnosable = diagnosable;
        fSeverity = severity;
        fText = text;
    }

    public Diagnosable getDiagnosable() {
        return fDiagnosable;
    }

    public Severity getSeverity() {
        return fSeverity;
    }

    public String getText() {
        return fText;
    }

    @Override
    public String toString() {
        return fSeverity + ": " + fText;
    }
}
