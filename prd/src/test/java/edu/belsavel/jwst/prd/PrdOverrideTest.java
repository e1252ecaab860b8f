/*
 * Zips the bundled PRD directory with some files replaced or left out, points the override
 * property at the zip, and reruns PrdManagerInterface.initializePrd into the static
 * JwstPrdManager.PRD_PACKAGE. managerOn restores both the property and the package in a finally
 * block, so tests that run later, JwstPrdManagerTest among them, see the bundled PRD again even
 * when loading throws. One case checks an overridden table beside an untouched one. The other
 * drops a required table and expects an IllegalStateException that names the file.
 */
package edu.belsavel.jwst.prd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.prd.PrdManagerInterface;
import edu.belsavel.apt.prd.PrdPackage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PRD named by apt.prd.zip replaces the bundled one, and a PRD that lacks a required table
 * fails the manager. The manager's PRD is opened once per class load, so each case opens it again
 * the way the class does and puts the bundled one back afterwards.
 */
class PrdOverrideTest {

    /**
     * A relative path, so the tests must run with the prd module as the working directory.
     */
    private static final Path BUNDLED = Path.of("src/main/resources/prd");

    /**
     * JUnit gives each test a fresh directory, so every case writes its own prd.zip.
     */
    @TempDir
    Path dir;

    /** The bundled PRD's tables (MSA state, geometry and wavelength files left out) as a zip, with some files replaced or dropped. */
    private Path zip(Map<String, String> replaced, List<String> dropped) throws IOException {
        Path zip = dir.resolve("prd.zip");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(BUNDLED)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
            for (Path file : files) {
                // Zip entry names use '/', so Windows separators are replaced; the names then
                // match the keys of replaced and dropped.
                String name = BUNDLED.relativize(file).toString().replace('\\', '/');
                // A dropped name leaves its table out of the zip, which
                // missingRequiredTableFailsTheManager relies on.
                if (name.matches("msa_(operability|shutter_geometry|wavelengths|stateXML)/.*") || dropped.contains(name)) {
                    continue;
                }
                zipOut.putNextEntry(new ZipEntry(name));
                zipOut.write(replaced.containsKey(name) ? replaced.get(name).getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file));
                zipOut.closeEntry();
            }
        }
        return zip;
    }

    private JwstPrdManager<?> managerOn(Path zip) {
        // Saved so that the finally block can put the bundled package back.
        PrdPackage bundled = JwstPrdManager.PRD_PACKAGE;
        System.setProperty(JwstPrdManager.JWST_PRD_PROPERTY_NAME, zip.toString());
        try {
            assertTrue(JwstPrdManager.prdOverrideSpecified());
            JwstPrdManager.PRD_PACKAGE = PrdManagerInterface.initializePrd(JwstPrdManager.JWST_PRD_PROPERTY_NAME,
                    JwstPrdManager.JWST_PRD_ENV_VAR_NAME, JwstPrdManager.JWST_PRD_PATH_PREFIX, JwstPrdManager.JWST_PRD_VERSION_PROPERTY);
            // Version 2.0 comes only from the replaced prd.properties, so this shows that the zip
            // was opened.
            assertEquals("2.0", JwstPrdManager.PRD_PACKAGE.version());
            // Built inside the try, while PRD_PACKAGE still holds the zip's package.
            return new JwstPrdManager<Object>(null, JwstPrdManagerTest.project("100.0")) {};
        } finally {
            System.clearProperty(JwstPrdManager.JWST_PRD_PROPERTY_NAME);
            JwstPrdManager.PRD_PACKAGE = bundled;
        }
    }

    @Test
    void overrideZipIsChosenOverTheClassPath() throws IOException {
        Path zip = zip(Map.of("prd.properties", "prd.version=2.0\n",
                "visit_paramXML/visit_scheduling_parameters.xml",
                "<p><mt_shadow_minimum_interval>172800</mt_shadow_minimum_interval></p>"), List.of());
        JwstPrdManager<?> manager = managerOn(zip);
        // 172800 s is 2 days of 86400 s, where the bundled PRD gives 10.
        assertEquals(2, manager.getMtShadowMinimumIntervalInDays());
        // An untouched table still reads its bundled value.
        assertEquals(10000.0, manager.getCurrentMaxExposureTime());
    }

    @Test
    void missingRequiredTableFailsTheManager() throws IOException {
        // Only visit_slew.xml is left out, so the failure can be traced to that file.
        Path zip = zip(Map.of("prd.properties", "prd.version=2.0\n"), List.of("visit_slewXML/visit_slew.xml"));
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> managerOn(zip));
        assertTrue(error.getMessage().contains("visit_slew.xml"), error.getMessage());
    }
}
