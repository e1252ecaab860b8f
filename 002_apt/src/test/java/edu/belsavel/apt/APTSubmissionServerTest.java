package edu.belsavel.apt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import edu.belsavel.stubs.StandInServer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The submission and ID client against the stand-in server started here. */
class APTSubmissionServerTest {

    @TempDir
    Path fFolder;

    private HttpServer fServer;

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

    @Test
    void submitGetsAnIdStoresTheFileAndCountsIt() throws Exception {
        APTSubmissionServer client = new APTSubmissionServer(false);
        String id = client.getNextProposalID("pi-1", "127.0.0.1");
        assertEquals("1", id);
        APTSubmissionServer.SubmissionReceipt receipt = client.submitAndVerifyFiles(id, new String[] {"1.apt"}, new byte[][] {fProposal});
        assertTrue(receipt.toString().startsWith("Proposal 1, submission 1,"), receipt.toString());
        assertTrue(receipt.toString().endsWith("\n1.apt: 11 bytes, CRC-32 " + crc(fProposal)), receipt.toString());
        assertArrayEquals(fProposal, Files.readAllBytes(fFolder.resolve("submission/1/1/1.apt")));
        assertArrayEquals(new int[] {1, 1}, client.getSubmissionCounters(id, new int[2]));
        assertEquals("2", client.getNextProposalID("pi-1", "127.0.0.1"));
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
    void serverGoneGivesNull() throws Exception {
        fServer.stop(0);
        APTSubmissionServer client = new APTSubmissionServer(false);
        assertNull(client.getNextProposalID("pi-1", "127.0.0.1"));
        assertNull(client.getSubmissionCounters("1", new int[2]));
        assertNull(client.submitAndVerifyFiles("1", new String[] {"1.apt"}, new byte[][] {fProposal}));
    }

    private static String crc(byte[] bytes) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(bytes);
        return String.format("%08x", crc.getValue());
    }
}
