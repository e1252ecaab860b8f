/*
 * Opens sample proposals in an AptApplication that has a SubmissionClient plug-in. Each test then
 * changes the submission data, the document or the file on disk. It checks the saved data, the
 * reaction to reloads and document events, and the Swing view from getNewView. find walks a view's
 * component tree so that tests can reach its fields, buttons and labels by type and order.
 * editAndReload mimics another program changing the file. reopen and find are also used by
 * APTSubmissionServerTest.
 */
package edu.belsavel.apt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpServer;

import edu.belsavel.stubs.StandInServer;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Submission tool in the program, as AptApplication joins it: the proposal document saved and
 * reopened, the tool's reaction to the document's property events, the e-mail check and the PDF copy.
 */
class SubmissionToolTest {
    @TempDir
    Path fFolder;

    private final AptApplication fApplication = new AptApplication();
    private final SubmissionClient fClient = new SubmissionClient();

    /**
     * Copies the sample into the temporary folder, registers the tool and opens the copy.
     */
    private File open(String aSample) throws Exception {
        File file = fFolder.resolve(aSample).toFile();
        Files.copy(Path.of("samples", aSample), file.toPath());
        fApplication.addPlugIn(fClient);
        fApplication.openDocument(file);
        return file;
    }

    private ProposalDocument document() {
        return (ProposalDocument)fClient.getCurrentDocument();
    }

    private void setTestMode(boolean aTestMode) {
        // Both steps are needed: setSelected only changes the check mark, and the action switches
        // the tool's data.
        JCheckBoxMenuItem item = (JCheckBoxMenuItem)fClient.getToolMenus()[0];
        item.setSelected(aTestMode);
        item.getAction().actionPerformed(null);
    }

    /** Edits the proposal file as another program would, then has the controller reload it. */
    private void editAndReload(File aFile, UnaryOperator<String> aEdit) throws Exception {
        // Writes straight to disk, bypassing the open document, so only the reload brings the
        // change in.
        Files.writeString(aFile.toPath(), aEdit.apply(Files.readString(aFile.toPath())));
        // Each test using this expects the reload to answer "Continue".
        assertEquals("Continue", fApplication.loadLatestVersionOfDocument(false));
    }

    /** Opens the saved proposal in a new program with its own Submission tool. */
    static SubmissionClient reopen(File aFile) throws Exception {
        AptApplication application = new AptApplication();
        SubmissionClient client = new SubmissionClient();
        application.addPlugIn(client);
        application.openDocument(aFile);
        return client;
    }

    /**
     * Depth first, with each root ahead of its children, so get(0) and get(1) in the tests depend
     * on layout order.
     */
    static <T extends Component> List<T> find(Component aRoot, Class<T> aType) {
        List<T> result = new ArrayList<>();
        if (aType.isInstance(aRoot)) {
            result.add(aType.cast(aRoot));
        }
        // For a scroll pane only the viewed component is searched, which skips its scroll bars.
        if (aRoot instanceof JScrollPane scroll) {
            result.addAll(find(scroll.getViewport().getView(), aType));
        } else if (aRoot instanceof Container container) {
            for (Component child : container.getComponents()) {
                result.addAll(find(child, aType));
            }
        }
        return result;
    }

    private static String logText(JComponent aView) {
        // The log is the first non-editable text area; orElseThrow fails the test if the view has
        // none.
        return find(aView, JTextArea.class).stream().filter(a -> !a.isEditable()).findFirst().orElseThrow().getText();
    }

    private static String labels(JComponent aView) {
        // Joining with "|" lets one contains check match text inside a single label, e.g. "Submit
        // Phase I Proposal".
        return String.join("|", find(aView, JLabel.class).stream().map(JLabel::getText).toList());
    }

    @Test
    void savedAndReopenedProposalKeepsItsSubmissionData() throws Exception {
        File file = open("phase1.apt");
        SubmissionData data = fClient.getSubmissionData();
        // The ID is set both in the submission data and in the document, since the test checks
        // both after reopening.
        data.setAssignedID("4711");
        document().setPhase1ID("4711");
        data.setSubmissionComments("First try");
        data.appendSubmissionLogEntry("Assigned ID: 4711");
        data.setSubmissionCounter(3);
        data.setSuccessCounter(2);
        data.setIncludeSysInfo(false);
        data.setJWSTJointProposalsProgramButtonValue("No");
        setTestMode(true);
        // Written after switching to Test Mode, so it lands in the Test Mode data, not the normal
        // log.
        fClient.getSubmissionData().appendSubmissionLogEntry("Test entry");
        assertTrue(fApplication.saveDocument());

        SubmissionClient client = reopen(file);
        SubmissionData reopened = client.getSubmissionData();
        assertTrue(reopened instanceof Phase1SubmissionData);
        assertEquals("4711", client.getSubmittableProposal().getProposalID());
        assertEquals("4711", reopened.getAssignedID());
        assertEquals("First try", reopened.getSubmissionComments());
        // The normal log lacks "Test entry", showing that the two data sets are saved apart.
        assertEquals("Assigned ID: 4711\n", reopened.getSubmissionLog());
        assertEquals(3, reopened.getSubmissionCounter());
        assertEquals(2, reopened.getSuccessCounter());
        assertEquals(Boolean.FALSE, reopened.getIncludeSysInfo());
        assertEquals("No", reopened.getJWSTJointProposalsProgramButtonValue());
        // Never set, so getOrEmpty turns the missing value into "".
        assertEquals("", reopened.getDDProposalButtonValue());
        // The test data is stored apart, and loads back by rebinding.
        ((JCheckBoxMenuItem)client.getToolMenus()[0]).setSelected(true);
        assertEquals("Test entry\n", client.getSubmissionData().getSubmissionLog());
    }

    @Test
    void toolDataAndPhaseEventsRefreshTheForm() throws Exception {
        File file = open("phase1.apt");
        JComponent view = fClient.getNewView(0);
        assertTrue(labels(view).contains("Submit Phase I Proposal"));
        assertTrue(labels(view).contains("Dust in the Circumnuclear Disks"));
        // The notification address field is hidden in phase one and shown after the switch to
        // phase two.
        assertFalse(find(view, JTextField.class).get(0).isVisible());

        // A second document built from the same file writes its own submission data into it, as
        // another computer would.
        ProposalDocument other = new ProposalDocument(AptApplication.VERSION);
        other.read(file);
        SubmissionData otherData = new Phase1SubmissionData();
        other.getToolToolData().addChild("SubmissionData", otherData.getToolData());
        otherData.appendSubmissionLogEntry("Submitted from another computer");
        other.write(file);
        // The reload replaces the tool's data, and the open view shows the new log without being
        // rebuilt.
        fApplication.loadLatestVersionOfDocument(false);
        assertEquals("Submitted from another computer\n", logText(view));

        // Changing the phase in the file relabels the form and reveals the address field.
        editAndReload(file, s -> s.replace("PHASE_ONE", "PHASE_TWO"));
        assertTrue(labels(view).contains("Submit Phase II Proposal"));
        assertTrue(find(view, JTextField.class).get(0).isVisible());
    }

    @Test
    void resetToDraftClearsTheSubmissionData() throws Exception {
        open("phase1.apt");
        JComponent view = fClient.getNewView(0);
        document().setPhase1ID("88");
        fClient.getSubmissionData().appendSubmissionLogEntry("Assigned ID: 88");
        fClient.getSubmissionData().setSuccessCounter(1);
        // Resetting fires "Reset to Draft", which clears the log, the counters and the view's log.
        document().resetToDraft();
        assertEquals("", fClient.getSubmissionData().getSubmissionLog());
        assertEquals(0, fClient.getSubmissionData().getSuccessCounter());
        assertEquals("", logText(view));
        assertTrue(labels(view).contains("has not been submitted"));
        // After the reset the title carries no ID in front, unlike the "77 Dust" label once an ID
        // is set.
        assertTrue(document().toString().startsWith("Dust"));
    }

    @Test
    void proposalIdChangeClearsPhaseTwoDataOnly() throws Exception {
        File file = open("phase2.apt");
        JComponent view = fClient.getNewView(0);
        assertTrue(labels(view).contains("1203 Time-Resolved"));
        fClient.getSubmissionData().appendSubmissionLogEntry("Submitted");
        // Saving first puts the log entry in the file, so the reload itself must be what clears
        // it.
        fApplication.saveDocument();
        editAndReload(file, s -> s.replace("1203", "1204"));
        // A changed ID in phase two drops the old submission log.
        assertEquals("", fClient.getSubmissionData().getSubmissionLog());
        assertTrue(labels(view).contains("1204 Time-Resolved"));

        // A second instance runs phase one in a separate folder; JUnit does not inject @TempDir
        // into an instance made by hand, so the folder is set and created here.
        SubmissionToolTest phaseOne = new SubmissionToolTest();
        phaseOne.fFolder = fFolder.resolve("one");
        Files.createDirectory(phaseOne.fFolder);
        phaseOne.open("phase1.apt");
        JComponent phaseOneView = phaseOne.fClient.getNewView(0);
        phaseOne.fClient.getSubmissionData().appendSubmissionLogEntry("Kept");
        // Setting a phase one ID keeps the log, unlike the phase two ID change above.
        phaseOne.document().setPhase1ID("77");
        assertEquals("Kept\n", phaseOne.fClient.getSubmissionData().getSubmissionLog());
        assertTrue(labels(phaseOneView).contains("77 Dust"));
    }

    @Test
    void pdfCopyBesideTheProposalHoldsItsTitleAndId() throws Exception {
        open("phase2.apt");
        // The export type the proposal names for submission writes a PDF beside the proposal with
        // the same base name.
        fClient.getCurrentDocument().executeExporter(fClient.getSubmittableProposal().getPdfExportTypeForSubmission());
        PdfReader pdf = new PdfReader(fFolder.resolve("phase2.pdf").toString());
        // Whitespace is collapsed because extraction may break lines inside the title.
        String text = new PdfTextExtractor(pdf).getTextFromPage(1).replaceAll("\\s+", " ");
        assertTrue(text.contains("Time-Resolved Spectroscopy of a Transiting Warm Neptune"), text);
        assertTrue(text.contains("ProposalID: 1203"), text);
    }

    @Test
    void emailAddressEnablesAndDisablesSubmit() throws Exception {
        // This class has no per-test server, so this test starts and stops its own.
        HttpServer server = StandInServer.start(0, fFolder);
        System.setProperty(APTSubmissionServer.URL_PROPERTY, "http://localhost:" + server.getAddress().getPort());
        try {
            // Polls up to 100 times at 100 ms, about ten seconds, until ConnectionManager reports
            // the server reachable.
            for (int i = 0; i < 100 && !ConnectionManager.isOnLine(); i++) {
                Thread.sleep(100);
            }
            assertTrue(ConnectionManager.isOnLine());
            open("phase2.apt");
            JComponent view = fClient.getNewView(0);
            setTestMode(true);
            JTextField address = find(view, JTextField.class).get(0);
            // "Resubmit" also contains "Submit", so it is filtered out to get the first-submission
            // button.
            AbstractButton submit = find(view, AbstractButton.class).stream()
                    .filter(b -> b.getText().contains("Submit") && !b.getText().contains("Resubmit")).findFirst().orElseThrow();
            // An empty address keeps Submit disabled.
            assertFalse(submit.isEnabled());

            address.setText("pi@example.org");
            // postActionEvent acts as pressing Enter in the field, which is when the tool stores
            // the address.
            address.postActionEvent();
            assertEquals("pi@example.org", fClient.getSubmissionData().getNotificationAddress());
            assertTrue(submit.isEnabled());

            address.setText("pi at example.org");
            address.postActionEvent();
            assertFalse(submit.isEnabled());
            // The rejected address also brings up a label with an icon.
            assertTrue(find(view, JLabel.class).stream().anyMatch(l -> l.getIcon() != null));
        } finally {
            server.stop(0);
            System.clearProperty(APTSubmissionServer.URL_PROPERTY);
        }
    }
}
