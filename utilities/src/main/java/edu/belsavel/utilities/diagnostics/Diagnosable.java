package edu.belsavel.utilities.diagnostics;

/**
 * An object that diagnostics are reported on.
 */
public interface Diagnosable {
    /**
     * The key that identifies the kind of the given diagnostic on this object; compared with
     * equals against the keys a proposal allows for submission.
     */
    Object getDiagnosticKey(Diagnostic diagnostic);
}
