/*
 * Opens the PRD through initializePrd and checks its version, XML reading, missing-file handling
 * and dither parsing. When neither the property nor the variable is set, the files come from the
 * class path under /prd/.
 */
package edu.belsavel.apt.prd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PrdPackageTest {
    private static final String PROPERTY = "test.prd.zip";
    private static final String ENV_VAR = "TEST_PRD_ZIP_UNSET";

    private static PrdPackage open() {
        // initializePrd takes its caller from the stack, so resources are looked up through this
        // test class.
        return PrdManagerInterface.initializePrd(PROPERTY, ENV_VAR, "/prd/", "prd.version");
    }

    @Test
    void classPathPrdServesFilesAndMissingOnesFailOrGiveNull() {
        PrdPackage prd = open();
        assertEquals("1.0", prd.version());
        // getOwnerDocument().getDocumentElement() leads back to the root, so this checks that the
        // file's root tag is Table.
        assertEquals("Table", prd.readResource("tables/table.xml").getOwnerDocument().getDocumentElement().getTagName());
        assertThrows(IllegalStateException.class, () -> prd.readResource("tables/missing.xml"));
        assertNull(prd.readResourceIfPresent("tables/missing.xml"));
        assertNull(prd.getPrdFile("tables/missing.xml"));
        // An empty path never reaches the opener and gives null, just like a missing file.
        assertNull(prd.getPrdFile(""));
    }

    @Test
    void ditherFileGivesNamedPatternsAndRejectsBadLines() {
        String path = "dither_tables/fgs/FgsImagingPrimary.txt";
        Map<String, List<Point2D.Double>> table = DitherTable.loadDitherFile(open().getPrdFile(path), path);
        // Patterns come out in order of first appearance because the loader collects them in a
        // LinkedHashMap.
        assertEquals(List.of("PRIMARY", "SUBPIXEL"), List.copyOf(table.keySet()));
        assertEquals(List.of(new Point2D.Double(0, 0), new Point2D.Double(1.5, -2)), table.get("PRIMARY"));

        assertThrows(IllegalStateException.class, () -> DitherTable.loadDitherFile(null, path));
        // A line with two fields fails the field-count check, which the loader reports as
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> DitherTable.loadDitherFile(
                new ByteArrayInputStream("PRIMARY 1.0\n".getBytes(StandardCharsets.UTF_8)), path));
    }
}
