package edu.belsavel.tina.tools;

import edu.belsavel.utilities.diagnostics.Diagnostic;

import java.util.Collection;

/**
 * Summaries of a document's diagnostics for reports.
 */
public final class DiagnosticSummary {
    public enum ReportFormat {
        HTML
    }

    private DiagnosticSummary() {
    }

    /**
     * Returns a list of the diagnostics, each with its severity and text. The context object and
     * the two flags are not used by the HTML summary.
     */
    public static String getTextReportSummary(ReportFormat aFormat, Collection<Diagnostic> aDiagnostics, Object aContext,
            boolean aIncludeContext, boolean aIncludeInformation) {
        StringBuilder html = new StringBuilder("<ul>");
        for (Diagnostic d : aDiagnostics) {
            html.append("<li>").append(d.getSeverity()).append(": ").append(escape(d.getText())).append("</li>");
        }
        return html.append("</ul>").toString();
    }

    private static String escape(String aText) {
        return String.valueOf(aText).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
