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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Submitting through the Submission tool and its server client, against the stand-in server started here. */
class APTSubmissionServerTest {

    @TempDir
    Path fFolder;

    private HttpServer fServer;

    private final AptApplication fApplication = new AptApplication();

    private final SubmissionClient fClient = new SubmissionClient();

    private Exception fLocalError;

    private final byte[] fProposal = "<proposal/>".getBytes(StandardCharsets.UTF_8);

    @BeforeEach
    void startServer() throws Exception {
        fServer = StandInServer.start(0, fFolder);
        System.setProperty(APTSubmissionServer.URL_PROPERTY, "http://localhost:" + fServer.getAddress().getPort());
    }

    @AfterEach
    void stopServer() {
        fServer.stop(0);
        System.clearProperty(APTSubmissionServer.URL_PROPERTY);
    }

    /**
     * Opens a copy of the sample in the program and gives it a Submission view in Test Mode. The
     * justification dialog is answered with OK; a local error (the Success dialog, which cannot
     * show without a display) is kept in fLocalError.
     */
    private SubmissionView open(String aSample) throws Exception {
        Path file = fFolder.resolve(aSample);
        Files.copy(Path.of("samples", aSample), file);
        fApplication.addPlugIn(fClient);
        fApplication.openDocument(file.toFile());
        SubmissionView view = new SubmissionView(fClient) {
            @Override
            protected boolean justifyProblems() {
                return true;
            }

            @Override
            protected void localError(Exception e) {
                fLocalError = e;
            }
        };
        JCheckBoxMenuItem testMode = (JCheckBoxMenuItem)fClient.getToolMenus()[0];
        testMode.setSelected(true);
        testMode.getAction().actionPerformed(null);
        fClient.getSubmissionData().setSubmissionComments("First submission");
        return view;
    }

    @Test
    void submitGetsAnIdLogsTheReceiptAndStoresTheFile() throws Exception {
        open("phase1.apt").submitProposal();
        assertTrue(fLocalError instanceof HeadlessException, "the Success dialog is reached: " + fLocalError);
        SubmittableProposal proposal = fClient.getSubmittableProposal();
        assertEquals("1", proposal.getProposalID());
        SubmissionData data = fClient.getSubmissionData();
        assertEquals(1, data.getSubmissionCounter());
        assertEquals(1, data.getSuccessCounter());
        assertTrue(data.getSubmissionLog().contains("Assigned ID: 1\n"), data.getSubmissionLog());
        assertTrue(data.getSubmissionLog().contains("successfully transmitted\nReceipt: Proposal 1, submission 1, received "), data.getSubmissionLog());
        assertTrue(data.getSubmissionLog().contains("\n1_1.apt: "), data.getSubmissionLog());
        assertArrayEquals(new int[] {1, 1}, proposal.getSubmissionClient(true).getSubmissionCounters("1", new int[2]));
        assertTrue(Files.readString(fFolder.resolve("test-submission/1/1/1_1.apt")).contains("<ProposalID>1</ProposalID>"));
    }

    @Test
    void countersKeepHigherLocalCountsAndTestSubmissionsApart() throws Exception {
        APTSubmissionServer test = new APTSubmissionServer(true);
        String id = test.getNextProposalID("pi-1", "127.0.0.1");
        test.submitAndVerifyFiles(id, new String[] {"1.apt"}, new byte[][] {fProposal});
        assertArrayEquals(new int[] {1, 1}, test.getSubmissionCounters(id, new int[2]));
        assertArrayEquals(new int[] {2, 0}, new APTSubmissionServer(false).getSubmissionCounters(id, new int[] {2, 0}));
        assertArrayEquals(new int[] {0, 0}, test.getSubmissionCounters(null, new int[2]));
        assertEquals("1", new APTSubmissionServer(false).getNextProposalID("pi-1", "127.0.0.1"));
    }

    @Test
    void refusedOrMismatchedReceiptThrowsWithTheReason() throws Exception {
        APTSubmissionServer client = new APTSubmissionServer(false);
        SubmissionException refused = assertThrows(SubmissionException.class,
                () -> client.submitAndVerifyFiles("7", new String[] {"../1.apt"}, new byte[][] {fProposal}));
        assertTrue(refused.getMessage().endsWith("Malformed file name ../1.apt"), refused.getMessage());
        assertArrayEquals(new int[] {1, 0}, client.getSubmissionCounters("7", new int[2]));

        // A server whose receipt names another checksum.
        fServer.removeContext("/submission");
        fServer.createContext("/submission", exchange -> {
            byte[] answer = "Proposal 7, submission 1, received now\n1.apt: 11 bytes, CRC-32 00000000".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        assertThrows(SubmissionException.class, () -> client.submitAndVerifyFiles("7", new String[] {"1.apt"}, new byte[][] {fProposal}));
    }

    @Test
    void serverGoneIsLoggedAndNoSuccessRecorded() throws Exception {
        SubmissionView view = open("phase2.apt");
        fServer.stop(0);
        view.submitProposal();
        assertTrue(fClient.getSubmissionData().getSubmissionLog().endsWith("1203 Time-Resolved Spectroscopy of a Transiting Warm Neptune failed transmission\n\n"),
                fClient.getSubmissionData().getSubmissionLog());
        assertEquals(0, fClient.getSubmissionData().getSuccessCounter());
        assertNull(fClient.getSubmittableProposal().getIDClient(true).getNextProposalID("pi-1", "127.0.0.1"));
        assertNull(fClient.getSubmittableProposal().getSubmissionClient(true).getSubmissionCounters("1203", new int[2]));
    }
}
