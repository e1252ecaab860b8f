package edu.belsavel.apt.prd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrdPackageTest {
    private static final String PROPERTY = "test.prd.zip";
    private static final String ENV_VAR = "TEST_PRD_ZIP_UNSET";

    @AfterEach
    void clearOverride() {
        System.clearProperty(PROPERTY);
    }

    private static PrdPackage open() {
        return PrdManagerInterface.initializePrd(PROPERTY, ENV_VAR, "/prd/", "prd.version");
    }

    @Test
    void classPathPrdServesFilesAndMissingOnesFailOrGiveNull() {
        PrdPackage prd = open();
        assertEquals("1.0", prd.version());
        assertEquals("Table", prd.readResource("tables/table.xml").getOwnerDocument().getDocumentElement().getTagName());
        assertThrows(IllegalStateException.class, () -> prd.readResource("tables/missing.xml"));
        assertNull(prd.readResourceIfPresent("tables/missing.xml"));
        assertNull(prd.getPrdFile("tables/missing.xml"));
        assertNull(prd.getPrdFile(""));
    }

    @Test
    void overrideZipIsChosenOverTheClassPath(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("prd.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            put(out, "prd.properties", "prd.version=2.0\n");
            put(out, "tables/table.xml", "<Table><source>zip</source></Table>");
        }
        System.setProperty(PROPERTY, zip.toString());

        assertEquals(true, PrdManagerInterface.prdOverridePath(PROPERTY, ENV_VAR).isPresent());
        PrdPackage prd = open();
        assertEquals("2.0", prd.version());
        assertEquals("zip", prd.readResource("tables/table.xml").getTextContent());
        assertNull(prd.readResourceIfPresent("dither_tables/fgs/FgsImagingPrimary.txt"));
    }

    private static void put(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    @Test
    void ditherFileGivesNamedPatternsAndRejectsBadLines() {
        String path = "dither_tables/fgs/FgsImagingPrimary.txt";
        Map<String, List<Point2D.Double>> table = DitherTable.loadDitherFile(open().getPrdFile(path), path);
        assertEquals(List.of("PRIMARY", "SUBPIXEL"), List.copyOf(table.keySet()));
        assertEquals(List.of(new Point2D.Double(0, 0), new Point2D.Double(1.5, -2)), table.get("PRIMARY"));

        assertThrows(IllegalStateException.class, () -> DitherTable.loadDitherFile(null, path));
        assertThrows(IllegalStateException.class, () -> DitherTable.loadDitherFile(
                new ByteArrayInputStream("PRIMARY 1.0\n".getBytes(StandardCharsets.UTF_8)), path));
    }
}
