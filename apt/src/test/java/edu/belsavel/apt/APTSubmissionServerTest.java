/*
 * Runs whole submissions against an HTTP server that StandInServer.start opens in the test's
 * temporary folder. The server's address reaches the clients through the
 * APTSubmissionServer.URL_PROPERTY system property. Some tests drive a SubmissionView whose
 * interactive hooks are overridden. Others call APTSubmissionServer directly. answer swaps the
 * /submission handler so that one test can script refusals and bad receipts.
 */
package edu.belsavel.apt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import edu.belsavel.apt.model.toolinterfaces.submissionclient.SubmittableProposal;
import edu.belsavel.stubs.StandInServer;
import java.awt.HeadlessException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTextField;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Submitting through the Submission tool and its server client, against the stand-in server started here. */
class APTSubmissionServerTest {

    /**
     * JUnit makes a fresh folder for each test; the server stores received files under it, e.g.
     * test-submission/1/1/1_1.apt.
     */
    @TempDir
    Path fFolder;

    private HttpServer fServer;

    /**
     * JUnit builds a new test instance per method, so each test gets its own application, client
     * and recorded error.
     */
    private final AptApplication fApplication = new AptApplication();

    private final SubmissionClient fClient = new SubmissionClient();

    private Exception fLocalError;

    private final byte[] fProposal = "<proposal/>".getBytes(StandardCharsets.UTF_8);

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        fServer = StandInServer.start(0, fFolder);
        System.setProperty(APTSubmissionServer.URL_PROPERTY, "http://localhost:" + fServer.getAddress().getPort());
    }

    @AfterEach
    void stopServer() {
        fServer.stop(0);
        // Cleared so that later tests in the same JVM do not reach a stopped server.
        System.clearProperty(APTSubmissionServer.URL_PROPERTY);
    }

    /**
     * Opens a copy of the sample in the program and gives it a Submission view in Test Mode. The
     * Test Mode warning and the justification dialog are answered with OK; a local error (the
     * Success dialog, which cannot show without a display) is kept in fLocalError.
     */
    private SubmissionView open(String aSample) throws Exception {
        Path file = fFolder.resolve(aSample);
        // Copying keeps the sample in samples untouched, since submitting writes the assigned ID
        // into the opened file.
        Files.copy(Path.of("samples", aSample), file);
        fApplication.addPlugIn(fClient);
        fApplication.openDocument(file.toFile());
        // Overriding the two question hooks and the error hook lets submitProposal run to the end
        // with no user and no display.
        SubmissionView view = new SubmissionView(fClient) {
            @Override
            protected boolean proceedWithSubmission() {
                return true;
            }

            @Override
            protected boolean justifyProblems() {
                return true;
            }

            @Override
            protected void localError(Exception e) {
                fLocalError = e;
            }
        };
        // setSelected alone does not fire the item's action, so the action is run by hand to
        // switch the tool into Test Mode.
        JCheckBoxMenuItem testMode = (JCheckBoxMenuItem)fClient.getToolMenus()[0];
        testMode.setSelected(true);
        testMode.getAction().actionPerformed(null);
        // Non-blank comments make submissionCommentsNeedUpdate false.
        fClient.getSubmissionData().setSubmissionComments("First submission");
        return view;
    }

    @Test
    void submitGetsAnIdLogsTheReceiptAndStoresTheFile() throws Exception {
        open("phase1.apt").submitProposal();
        // Without a display the Success dialog throws HeadlessException, so receiving exactly that
        // error shows that every earlier step passed.
        assertTrue(fLocalError instanceof HeadlessException, "the Success dialog is reached: " + fLocalError);
        SubmittableProposal proposal = fClient.getSubmittableProposal();
        // The first ID a fresh server hands out is "1".
        assertEquals("1", proposal.getProposalID());
        SubmissionData data = fClient.getSubmissionData();
        assertEquals(1, data.getSubmissionCounter());
        assertEquals(1, data.getSuccessCounter());
        assertTrue(data.getSubmissionLog().contains("Assigned ID: 1\n"), data.getSubmissionLog());
        assertTrue(data.getSubmissionLog().contains("successfully transmitted\nReceipt: Proposal 1, submission 1, received "), data.getSubmissionLog());
        assertTrue(data.getSubmissionLog().contains("\n1_1.apt: "), data.getSubmissionLog());
        // Zeros are passed as the local counts, so the result is the server's own count for ID 1.
        assertArrayEquals(new int[] {1, 1}, proposal.getSubmissionClient(true).getSubmissionCounters("1", new int[2]));
        // Stored files follow test-submission/<id>/<submission>/<id>_<submission>.apt, and the
        // stored copy already carries the assigned ID.
        assertTrue(Files.readString(fFolder.resolve("test-submission/1/1/1_1.apt")).contains("<ProposalID>1</ProposalID>"));
    }

    @Test
    void resubmitKeepsTheIdAndTestModeSubmitsTheCountInOnePress() throws Exception {
        SubmissionView view = open("phase1.apt");
        view.submitProposal();
        // The number of times to submit, then one press of Resubmit.
        SubmissionToolTest.find(view.getJComponent(), JTextField.class).get(1).setText("2");
        // With a count of 2, this one press sends submissions 2 and 3.
        view.fSubmitAction.actionPerformed(null);

        for (int submission = 2; submission <= 3; submission++) {
            assertTrue(Files.exists(fFolder.resolve("test-submission/1/" + submission + "/1_" + submission + ".apt")));
        }
        SubmissionClient saved = SubmissionToolTest.reopen(fFolder.resolve("phase1.apt").toFile());
        assertEquals("1", saved.getSubmittableProposal().getProposalID());
        ((JCheckBoxMenuItem)saved.getToolMenus()[0]).setSelected(true);
        assertEquals(3, saved.getSubmissionData().getSuccessCounter());
    }

    @Test
    void countersKeepHigherLocalCounts() throws Exception {
        APTSubmissionServer client = new APTSubmissionServer(true);
        String id = client.getNextProposalID("pi-1", "127.0.0.1");
        client.submitAndVerifyFiles(id, new String[] {"1.apt"}, new byte[][] {fProposal});
        assertArrayEquals(new int[] {1, 1}, client.getSubmissionCounters(id, new int[2]));
        // Each element is the larger of the local and server counts: local {2, 0} against server
        // {1, 1} gives {2, 1}.
        assertArrayEquals(new int[] {2, 1}, client.getSubmissionCounters(id, new int[] {2, 0}));
        // With no ID the local counts come back unchanged.
        assertArrayEquals(new int[] {0, 0}, client.getSubmissionCounters(null, new int[2]));
    }

    /** Has the server answer every submission with this status and text. */
    private void answer(int aStatus, String aText) {
        // HttpServer refuses a second context on the same path, so the old handler must go first.
        fServer.removeContext("/submission");
        fServer.createContext("/submission", exchange -> {
            byte[] answer = aText.getBytes(StandardCharsets.UTF_8);
            // Giving the exact length sends the body with a fixed Content-Length.
            exchange.sendResponseHeaders(aStatus, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
    }

    @Test
    void refusedOrMismatchedReceiptThrowsWithTheReason() {
        APTSubmissionServer client = new APTSubmissionServer(false);
        answer(400, "Out of room");
        SubmissionException refused = assertThrows(SubmissionException.class,
                () -> client.submitAndVerifyFiles("7", new String[] {"1.apt"}, new byte[][] {fProposal}));
        // The message ends with the server's text after ": ", so the user sees the server's
        // reason.
        assertTrue(refused.getMessage().endsWith(": Out of room"), refused.getMessage());

        // A receipt that names another checksum.
        answer(200, "Proposal 7, submission 1, received now\n1.apt: 11 bytes, CRC-32 00000000");
        SubmissionException mismatched = assertThrows(SubmissionException.class,
                () -> client.submitAndVerifyFiles("7", new String[] {"1.apt"}, new byte[][] {fProposal}));
        // The receipt the server returned is appended to the message on its own line.
        assertTrue(mismatched.getMessage().endsWith("\n1.apt: 11 bytes, CRC-32 00000000"), mismatched.getMessage());
    }

    @Test
    void serverGoneIsLoggedAndNoSuccessRecorded() throws Exception {
        SubmissionView view = open("phase2.apt");
        // With the server stopped, every request of the submission fails.
        fServer.stop(0);
        view.submitProposal();
        // The attempt's block ends with the failed-transmission line and an empty line.
        assertTrue(fClient.getSubmissionData().getSubmissionLog().endsWith("1203 Time-Resolved Spectroscopy of a Transiting Warm Neptune failed transmission\n\n"),
                fClient.getSubmissionData().getSubmissionLog());
        assertEquals(0, fClient.getSubmissionData().getSuccessCounter());
        // With the server gone, the ID and counter requests return null rather than throwing.
        assertNull(fClient.getSubmittableProposal().getIDClient(true).getNextProposalID("pi-1", "127.0.0.1"));
        assertNull(fClient.getSubmittableProposal().getSubmissionClient(true).getSubmissionCounters("1203", new int[2]));
    }
}
