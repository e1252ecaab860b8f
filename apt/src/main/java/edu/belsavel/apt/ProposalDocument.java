/*
 * Keeps a proposal's top-level text values in an insertion-ordered map, which readContent fills
 * from the XML root and writeContent writes back. The submission tool's questions are answered
 * from that map. An absent key and an empty value both read as "" through value() and as null
 * through valueOrNull(). Reading a file also rebuilds SubmissionData objects from bound tool data
 * and then fires phase and ID change events. Diagnostics, PDF export and the list of files to
 * submit all derive from the same values and the saved file.
 */
package edu.belsavel.apt;

import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import edu.belsavel.apt.model.toolinterfaces.submissionclient.SubmittableFile;
import edu.belsavel.apt.model.toolinterfaces.submissionclient.SubmittableProposal;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.ToolData;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The program's proposal: a document read from and written to a proposal file, e.g.
 * <pre>
 * &lt;Proposal&gt;
 *   &lt;Title&gt;...&lt;/Title&gt; &lt;ProposalID/&gt; &lt;Phase&gt;PHASE_ONE&lt;/Phase&gt; &lt;Cycle&gt;4&lt;/Cycle&gt;
 *   &lt;Type&gt;GO&lt;/Type&gt; &lt;Mission&gt;JWST&lt;/Mission&gt; &lt;PiUniqueID&gt;...&lt;/PiUniqueID&gt;
 *   &lt;ToolData&gt;...&lt;/ToolData&gt;
 * &lt;/Proposal&gt;
 * </pre>
 * Further optional elements: AllowRestricted (true/false), StatesPreventingSubmission,
 * ErrorsPreventingSubmission and SubmittedWith (the version that last prepared it for submission).
 */
public class ProposalDocument extends TinaDocument implements SubmittableProposal, Diagnosable {
    /**
     * The exporter name that both executeExporter and getPdfExportTypeForSubmission use.
     */
    public static final String PDF_EXPORTER = "PDF";

    /**
     * Only root children with these tag names are stored in fValues; readContent ignores every
     * other child.
     */
    private static final String[] FIELDS = {"Title", "ProposalID", "Phase", "Cycle", "Type", "Mission", "PiUniqueID", "AllowRestricted",
        "StatesPreventingSubmission", "ErrorsPreventingSubmission", "SubmittedWith"};

    /**
     * The values a submission needs, with the names the diagnostics use.
     */
    private static final String[][] REQUIRED = {{"Title", "title"}, {"Cycle", "cycle"}, {"PiUniqueID", "PI unique ID"}, {"Mission", "mission"}};

    /**
     * The running program's version, which prepareForSubmission writes into SubmittedWith.
     */
    private final String fApplicationVersion;

    /**
     * The map's insertion order sets the element order writeContent produces and the line order in
     * the PDF. After a read, it follows the order in which the known elements appear in the file.
     */
    private final Map<String, String> fValues = new LinkedHashMap<>();

    public ProposalDocument(String aApplicationVersion) {
        fApplicationVersion = aApplicationVersion;
    }

    /**
     * Missing and empty values both read as "", so callers test isEmpty rather than null.
     */
    private String value(String aName) {
        String value = fValues.get(aName);
        return value == null ? "" : value;
    }

    /**
     * Turns both an absent key and an empty value into null; for example, an empty ProposalID
     * element gives null.
     */
    private String valueOrNull(String aName) {
        String value = fValues.get(aName);
        return value == null || value.isEmpty() ? null : value;
    }

    @Override
    protected void readContent(Element aRoot) {
        // The old phase and ID are read before the map is cleared, so the events below can report
        // the change.
        ProposalPhase oldPhase = getSubmissionPhase();
        String oldID = getProposalID();
        fValues.clear();
        // Only direct children of the root are scanned. Their text is trimmed, and for a repeated
        // tag the last occurrence wins.
        for (Node n = aRoot.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n instanceof Element e) && List.of(FIELDS).contains(e.getTagName())) {
                fValues.put(e.getTagName(), e.getTextContent().trim());
            }
        }
        // Tool data whose name has a binding loads back into an object of the bound class.
        for (String name : getToolToolData().getChildNames()) {
            // Only bound types that extend SubmissionData are built, through their no-argument
            // constructor. On failure the error is logged and that entry is skipped.
            Class<?> type = JdomBindingFactory.getJdomBinding(name);
            if ((type != null) && SubmissionData.class.isAssignableFrom(type)) {
                try {
                    SubmissionData data = (SubmissionData)type.getDeclaredConstructor().newInstance();
                    data.setToolData(getToolToolData().getChild(name));
                    putToolData(name, data);
                } catch (ReflectiveOperationException e) {
                    MessageLogger.getInstance().writeError(this, "Cannot load the tool data " + name + ": " + e);
                }
            }
        }
        // Fired after the values and tool data are rebuilt, so listeners see the new state.
        firePropertyChange("PHASE_CHANGED", oldPhase, getSubmissionPhase());
        firePropertyChange("Proposal ID", oldID, getProposalID());
    }

    @Override
    protected Element writeContent(Document aXml) {
        Element root = aXml.createElement("Proposal");
        // Every stored key is written, empty ones included, as a text-only element in map order.
        fValues.forEach((name, value) -> {
            Element element = aXml.createElement(name);
            element.setTextContent(value);
            root.appendChild(element);
        });
        return root;
    }

    /**
     * An error for each value a submission needs that the proposal leaves empty.
     */
    @Override
    public Collection<Diagnostic> getDiagnosticsIncludingChildren() {
        List<Diagnostic> result = new ArrayList<>();
        // For example, a proposal with a title and cycle but no PI unique ID or mission gives two
        // errors, in the order of REQUIRED.
        for (String[] required : REQUIRED) {
            if (value(required[0]).isEmpty()) {
                result.add(new Diagnostic(this, Diagnostic.Severity.ERROR, "The proposal has no " + required[1] + "."));
            }
        }
        return result;
    }

    @Override
    public Object getDiagnosticKey(Diagnostic aDiagnostic) {
        // Diagnostics are keyed by their text, so two with the same message count as one.
        return aDiagnostic.getText();
    }

    /**
     * The PDF exporter writes the proposal's values to a PDF file beside the proposal file.
     */
    @Override
    public void executeExporter(String aExporterName) {
        // Any exporter name other than PDF, or a proposal that was never saved, is reported as an
        // error and nothing is written.
        if (!PDF_EXPORTER.equals(aExporterName) || (getFile() == null)) {
            MessageLogger.getInstance().writeError(this, "Cannot export " + this + " as " + aExporterName, true);
            return;
        }
        // Drops the last extension: proposal.apt becomes proposal.pdf in the same folder, and a
        // name without a dot is kept whole.
        String name = getFile().getName().replaceFirst("\\.[^.]*$", "");
        File pdfFile = new File(getFile().getAbsoluteFile().getParentFile(), name + ".pdf");
        com.lowagie.text.Document pdf = new com.lowagie.text.Document();
        try (OutputStream out = new FileOutputStream(pdfFile)) {
            PdfWriter.getInstance(pdf, out);
            pdf.open();
            // A bold 16-point title heads the page, followed by one line per stored value, which
            // repeats the title.
            pdf.add(new Paragraph(value("Title"), FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16)));
            for (Map.Entry<String, String> entry : fValues.entrySet()) {
                pdf.add(new Paragraph(entry.getKey() + ": " + entry.getValue()));
            }
            // Closing the PDF document flushes its content into the stream. Any error on the way
            // is logged and no dialog is shown.
            pdf.close();
        } catch (IOException | DocumentException e) {
            MessageLogger.getInstance().writeError(this, "Could not write " + pdfFile + ": " + e.getMessage(), true);
            return;
        }
        // The confirmation dialog is shown only when a display is available.
        if (!GraphicsEnvironment.isHeadless()) {
            TinaOptionPane.showMessageDialog(null, "Saved " + pdfFile);
        }
    }

    @Override
    public ProposalPhase getSubmissionPhase() {
        // A missing Phase counts as PHASE_ONE. A stored value must name a constant exactly,
        // otherwise valueOf throws IllegalArgumentException.
        return fValues.containsKey("Phase") ? ProposalPhase.valueOf(value("Phase")) : ProposalPhase.PHASE_ONE;
    }

    @Override
    public String getProposalID() {
        return valueOrNull("ProposalID");
    }

    @Override
    public void setPhase1ID(String aID) {
        String old = getProposalID();
        // Null is stored as "", which getProposalID turns back into null.
        fValues.put("ProposalID", aID == null ? "" : aID);
        firePropertyChange("Proposal ID", old, getProposalID());
    }

    @Override
    public boolean allowRestrictedUsed() {
        return Boolean.parseBoolean(value("AllowRestricted"));
    }

    @Override
    public boolean isResetToDraftOk() {
        // A reset is allowed only while the phase is not an approved one.
        return !getSubmissionPhase().isApproved();
    }

    @Override
    public void resetToDraft() {
        String old = getProposalID();
        // Empties the ID, so getProposalID returns null afterwards; all other stored values stay.
        fValues.put("ProposalID", "");
        firePropertyChange("Reset to Draft", old, null);
    }

    @Override
    public boolean showSubmissionResetToDraft() {
        return true;
    }

    @Override
    public String getResetToDraftLabel() {
        return "Clear ID#";
    }

    @Override
    public String getResetToDraftToolTip() {
        return "Clears the proposal's ID and submission record, so that it is submitted as a new proposal";
    }

    @Override
    public String getStatesPreventingSubmission() {
        return valueOrNull("StatesPreventingSubmission");
    }

    @Override
    public String getErrorsPreventingSubmission() {
        return valueOrNull("ErrorsPreventingSubmission");
    }

    @Override
    public void prepareForSubmission() {
        // Records the version that prepared the submission; it is saved with the next
        // writeContent.
        fValues.put("SubmittedWith", fApplicationVersion);
    }

    /**
     * The saved proposal file, named after the ID and the submission number.
     */
    @Override
    public List<SubmittableFile> getFilesToSubmit(String aProposalId, int aSubmissionNumber) {
        // Returns null, not an empty list, while the proposal has no file.
        if (getFile() == null) {
            return null;
        }
        // Taken once here, so the returned entry keeps this File even if the document's file
        // changes later.
        File file = getFile();
        // For example, ID 1234 and submission 3 give 1234_3.apt; the saved proposal file is sent
        // under that name.
        String destination = aProposalId + "_" + aSubmissionNumber + ".apt";
        return List.of(new SubmittableFile() {
            @Override
            public File getFile() {
                return file;
            }

            @Override
            public String getDestinationName() {
                return destination;
            }
        });
    }

    @Override
    public boolean isPdfExportLegal() {
        return true;
    }

    @Override
    public String getPdfExportTypeForSubmission() {
        return PDF_EXPORTER;
    }

    @Override
    public String getProposalCycle() {
        return valueOrNull("Cycle");
    }

    @Override
    public Iterable<?> allowedDiagnosticsForSubmission() {
        return List.of();
    }

    @Override
    public APTSubmissionServer getSubmissionClient(boolean aIsTest) {
        // Each call builds a new client, which reads the server address property at that moment.
        return new APTSubmissionServer(aIsTest);
    }

    @Override
    public APTSubmissionServer getIDClient(boolean aIsTest) {
        // The ID service is on the same server, so one client class serves both purposes.
        return new APTSubmissionServer(aIsTest);
    }

    @Override
    public String getPiUniqueID() {
        return valueOrNull("PiUniqueID");
    }

    @Override
    public String getProposalType() {
        // Unlike most getters, these return "" rather than null when the value is unset.
        return value("Type");
    }

    @Override
    public String getMissionType() {
        return value("Mission");
    }

    /**
     * The ID, if any, and the title.
     */
    @Override
    public String toString() {
        // For example, ID 1234 with no title gives "1234 (no title)".
        String title = value("Title").isEmpty() ? "(no title)" : value("Title");
        return getProposalID() == null ? title : getProposalID() + " " + title;
    }
}
