package edu.belsavel.apt;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * The program's client of the submission server and the proposal ID service. It talks HTTP to the
 * address in the system property {@code apt.submission.url} (default: this machine). A test client
 * uses the server's test side, where test submissions are kept apart.
 */
public class APTSubmissionServer {

    /** The system property holding the server's address. */
    public static final String URL_PROPERTY = "apt.submission.url";

    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private final String fBaseUrl;

    public APTSubmissionServer(boolean test) {
        fBaseUrl = System.getProperty(URL_PROPERTY, "http://localhost:8642") + (test ? "/submission/test/" : "/submission/");
    }

    /**
     * Returns the server's {attempts, successes} for the proposal, given the local counters; null
     * on failure.
     */
    public int[] getSubmissionCounters(String proposalId, int[] counters) {
        HttpResponse<String> response = send(HttpRequest.newBuilder(uri("counters?id=" + encode(proposalId)
                + "&attempts=" + counters[0] + "&successes=" + counters[1])));
        if (response == null || response.statusCode() != 200) {
            return null;
        }
        String[] values = response.body().trim().split(" ");
        return new int[] {Integer.parseInt(values[0]), Integer.parseInt(values[1])};
    }

    /** Returns the next proposal ID from the ID service; null on failure. */
    public String getNextProposalID(String piUniqueID, String ipAddress) {
        HttpResponse<String> response = send(HttpRequest.newBuilder(uri("id?pi=" + encode(piUniqueID) + "&ip=" + encode(ipAddress))));
        return (response == null || response.statusCode() != 200) ? null : response.body().trim();
    }

    /**
     * Sends the proposal's files and checks the receipt against them. Returns null when the server
     * cannot be reached; throws when the server refuses or the receipt does not match.
     */
    public SubmissionReceipt submitAndVerifyFiles(String proposalId, String[] names, byte[][] payloads) throws SubmissionException {
        StringBuilder query = new StringBuilder("files?id=").append(encode(proposalId));
        List<String> expected = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < names.length; i++) {
            query.append("&name=").append(encode(names[i])).append("&size=").append(payloads[i].length);
            expected.add(SubmissionReceipt.line(names[i], payloads[i]));
            total += payloads[i].length;
        }
        byte[] body = new byte[total];
        int offset = 0;
        for (byte[] payload : payloads) {
            System.arraycopy(payload, 0, body, offset, payload.length);
            offset += payload.length;
        }
        HttpResponse<String> response = send(HttpRequest.newBuilder(uri(query.toString())).POST(HttpRequest.BodyPublishers.ofByteArray(body)));
        if (response == null) {
            return null;
        }
        if (response.statusCode() != 200) {
            throw new SubmissionException("The submission server refused the submission: " + response.body().trim());
        }
        List<String> lines = response.body().trim().lines().toList();
        if (lines.isEmpty() || !lines.get(0).startsWith("Proposal " + proposalId + ",") || !lines.subList(1, lines.size()).equals(expected)) {
            throw new SubmissionException("The receipt of the submission server does not match the files sent:\n" + response.body().trim());
        }
        return new SubmissionReceipt(response.body().trim());
    }

    private URI uri(String pathAndQuery) {
        return URI.create(fBaseUrl + pathAndQuery);
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Sends the request; null when the server cannot be reached. */
    private static HttpResponse<String> send(HttpRequest.Builder request) {
        try {
            return HTTP.send(request.timeout(Duration.ofMinutes(2)).build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * The server's receipt of an accepted submission: a line naming the proposal and the
     * submission, then one line for each file with its size and CRC-32 checksum.
     */
    public static class SubmissionReceipt {

        private final String fText;

        public SubmissionReceipt(String text) {
            fText = text;
        }

        /** The receipt line for one file, as the server writes it. */
        static String line(String name, byte[] payload) {
            CRC32 crc = new CRC32();
            crc.update(payload);
            return name + ": " + payload.length + " bytes, CRC-32 " + String.format("%08x", crc.getValue());
        }

        @Override
        public String toString() {
            return fText;
        }
    }
}
