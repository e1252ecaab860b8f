package edu.belsavel.jwst.prd.msa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.prd.PrdManagerInterface;
import edu.belsavel.apt.prd.PrdPackage;
import edu.belsavel.stubs.StandInServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The bundled, cached and downloaded MSA lookups against the stand-in server, which serves the
 * versioned folder stubs/data/msa (latest version 1.1; version 0.9 in MSL form), started as its user
 * starts it, on a free port. MsaResourceResolver reads its URL and cache folder once, so they are set
 * here before the class loads (Surefire gives each test class its own JVM, which ends the server).
 */
class MsaResourceResolverTest {

    /**
     * The relative path resolves against the working directory, so the tests read the served files
     * from the same place the server serves them.
     */
    private static final Path SERVED = Path.of("../stubs/data");
    /**
     * Made absolute so that user.home, and the cache path under it, do not depend on the working
     * directory.
     */
    private static final Path HOME = Path.of("target/msa-home").toAbsolutePath();
    private static final Path CACHE = HOME.resolve(".AptPrdCache");

    static {
        try {
            // Clears the folder left by an earlier run so that the cache assertions start from
            // empty. Reverse path order puts children before their parent, so each directory is
            // already empty when it is deleted.
            if (Files.exists(HOME)) {
                try (Stream<Path> files = Files.walk(HOME)) {
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            int port;
            // Binding port 0 on loopback lets the system pick a free port, and closing the socket
            // releases that port for the server.
            try (var socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = socket.getLocalPort();
            }
            // The server takes the port and the folder to serve, and this call returns after it
            // starts.
            StandInServer.main(new String[] {String.valueOf(port), SERVED.toString()});
            // The /msa path is the versioned msa folder under SERVED.
            System.setProperty("apt.prd.msa.url", "http://localhost:" + port + "/msa");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Set outside the try block but still inside static initialization, so it precedes every
        // field initializer.
        System.setProperty("user.home", HOME.toString());
    }

    /**
     * JUnit builds a new test instance for each test, so each test gets its own PRD package,
     * manager and resolver.
     */
    private final PrdPackage fPrd = PrdManagerInterface.initializePrd("apt.prd.zip", "APT_PRD_ZIP", "/prd/", "prd.version");
    private final MsaPrdManager<Object> fManager = new MsaPrdManager<>(null, fPrd);
    private final MsaResourceResolver fResolver = fManager.getMsaResolver();

    /**
     * Closes the stream after reading it whole, including streams opened inline in the assertions.
     */
    private static byte[] read(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    @Test
    void latestVersionComesFromTheServer() {
        assertEquals("1.1", fManager.getLatestVersion());
    }

    @Test
    void bundledVersionReadsThePrdPackage() throws IOException {
        assertArrayEquals(read(fPrd.getPrdFile("msa_operability/jwst_nirspec_msaoper_0001.json")),
                read(fResolver.find(MsaResourceResolver.MSA_JSON, fPrd.version()).orElseThrow()));
        // Reading the package's own version must leave nothing in the cache for that version.
        assertFalse(Files.exists(CACHE.resolve(fPrd.version())));
    }

    @Test
    void otherVersionIsDownloadedOnceThenReadFromTheCache() throws IOException {
        var served = read(Files.newInputStream(SERVED.resolve("msa/1.1/jwst_nirspec_msaoper_0001.json")));
        var cached = CACHE.resolve("1.1/jwst_nirspec_msaoper_0001.json");

        assertArrayEquals(served, read(fResolver.find(MsaResourceResolver.MSA_JSON, "1.1").orElseThrow()));
        assertArrayEquals(served, Files.readAllBytes(cached));

        // Overwriting the cached copy and reading it back proves that the second find reads the
        // cache and not the server.
        Files.writeString(cached, "{\"msaoper\":[]}");
        assertEquals("{\"msaoper\":[]}", new String(read(fResolver.find(MsaResourceResolver.MSA_JSON, "1.1").orElseThrow())));
    }

    @Test
    void missingFilesAreEmptyAndGeometryFallsBackToTheBundledFile() throws IOException {
        // Version 0.9 on the server has no JSON file, so find gives an empty Optional and nothing
        // is cached.
        assertTrue(fResolver.find(MsaResourceResolver.MSA_JSON, "0.9").isEmpty());
        assertFalse(Files.exists(CACHE.resolve("0.9/jwst_nirspec_msaoper_0001.json")));
        // get, unlike find, falls back to the bundled MSA.msa when version 0.9 has no geometry
        // file.
        assertArrayEquals(read(fPrd.getPrdFile("msa_shutter_geometry/MSA.msa")),
                read(fResolver.get(MsaResourceResolver.MSA_MSA, "0.9")));
    }

    @Test
    void downloadedShutterListsCombineStuckOpenBeforeStuckClosed() {
        // Loads the three shutter lists of version 0.9 from the server.
        var lists = Stream.of(MsaResourceResolver.SHUTTERS_MSL, MsaResourceResolver.FIELD_STOP_MSL, MsaResourceResolver.SHORT_MASK_MSL)
                .map(name -> new MslFile(fResolver.find(name, "0.9").orElseThrow()))
                .toArray(MslFile[]::new);
        // A one-line list that marks shutter quadrant 3, dispersion 1, spatial 1 as closed.
        var closedAndOpen = new MslFile(new java.io.ByteArrayInputStream("3 1 1 closed\n".getBytes()));

        assertTrue(Stream.of(lists).allMatch(MslFile::didLoad));
        assertEquals(MsaPrdResources.OperabilityShutterState.STUCK_CLOSED, MslFile.combinedShutterStatus(2, 300, 120, lists).getState());
        // The closed list is passed before lists[0], yet the result is STUCK_OPEN, so an open mark
        // wins whatever the argument order.
        assertEquals(MsaPrdResources.OperabilityShutterState.STUCK_OPEN, MslFile.combinedShutterStatus(3, 1, 1, closedAndOpen, lists[0]).getState());
        // Shutter 1,1,1 reads as DEFAULT against the three downloaded lists.
        assertEquals(MsaPrdResources.OperabilityShutterState.DEFAULT, MslFile.combinedShutterStatus(1, 1, 1, lists).getState());
    }
}
