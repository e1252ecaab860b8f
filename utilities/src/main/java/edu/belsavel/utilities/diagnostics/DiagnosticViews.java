/*
 * Filters diagnostics by severity into a new list, keeping their iteration order.
 */
package edu.belsavel.utilities.diagnostics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class DiagnosticViews {
    private DiagnosticViews() {
    }

    /**
     * The diagnostics whose severity is in the given set, in order; never null.
     */
    public static Collection<Diagnostic> toCollectionRetainingSeverities(Iterable<? extends Diagnostic> diagnostics,
            Set<Diagnostic.Severity> severities) {
        List<Diagnostic> result = new ArrayList<>();
        for (Diagnostic d : diagnostics) {
            // For example, DANGER_INDICATING_SEVERITIES keeps WARNING and ERROR and drops
            // INFORMATION.
            if (severities.contains(d.getSeverity())) {
                result.add(d);
            }
        }
        return result;
    }
}
