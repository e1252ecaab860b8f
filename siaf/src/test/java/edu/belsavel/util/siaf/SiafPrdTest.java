/*
 * Checks SiafPrd and SiafEntries on SIAF XML built in memory: parsed values, identity of lookups,
 * name order, and the instrument taken from the file path, then the two failures for a missing
 * stream and a missing tag. entry() writes one complete SiafEntry with fixed values, so each test
 * varies only the name and type or strips one tag.
 */
package edu.belsavel.util.siaf;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SiafPrdTest {

    private static String entry(String name, String type) {
        return "<SiafEntry><AperName>" + name + "</AperName><AperType>" + type + "</AperType>"
                + "<V2Ref>378.5</V2Ref><V3Ref>-428.25</V3Ref><V3IdlYAngle>138.5</V3IdlYAngle><VIdlParity>-1</VIdlParity>"
                + "<XIdlVert1>1</XIdlVert1><XIdlVert2>2</XIdlVert2><XIdlVert3>3</XIdlVert3><XIdlVert4>4</XIdlVert4>"
                + "<YIdlVert1>5</YIdlVert1><YIdlVert2>6</YIdlVert2><YIdlVert3>7</YIdlVert3><YIdlVert4>8</YIdlVert4></SiafEntry>";
    }

    private static InputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void readsEveryInstrumentFile() {
        // The map lists NIRSpec before MIRI, but SiafPrd sorts the files by path, so MIRI_SIAF.xml
        // is read first and MIRIM_FULL leads the name list.
        final Map<InputStream, String> files = new LinkedHashMap<>();
        files.put(stream("<SiafEntries>" + entry("NRS_FULL_MSA", "COMPOUND") + entry("NRS_S200A1_SLIT", "SLIT") + "</SiafEntries>"),
                "SIAFXML/SIAFXML/NIRSpec_SIAF.xml");
        files.put(stream("<SiafEntries>" + entry("MIRIM_FULL", "FULLSCA") + "</SiafEntries>"), "SIAFXML/SIAFXML/MIRI_SIAF.xml");
        final SiafEntries entries = new SiafPrd(files).getEntries();

        final SiafEntry msa = entries.getByName("NRS_FULL_MSA");
        assertEquals(SiafEntry.SiafType.COMPOUND, msa.AperType);
        // V2Ref is stored in arcsec, so it reads back exactly.
        assertEquals(378.5, msa.V2Ref.inArcsecs());
        assertEquals(-428.25, msa.V3Ref.inArcsecs());
        assertEquals(138.5, msa.V3IdlYAng.inDegrees());
        assertEquals(-1, msa.VIdlParity);
        assertArrayEquals(new double[]{1, 2, 3, 4}, msa.XIdlVert);
        assertArrayEquals(new double[]{5, 6, 7, 8}, msa.YIdlVert);

        // SiafEntries holds each aperture once, so a second lookup returns the very same object.
        assertSame(msa, entries.getByName("NRS_FULL_MSA"));
        assertNull(entries.getByName("NRS_NONE"));
        assertEquals(List.of("MIRIM_FULL", "NRS_FULL_MSA", "NRS_S200A1_SLIT"), entries.getNames());
        // "NIRSPEC" matches the instrument "NIRSpec", which is cut from the file name before
        // "_SIAF", because the comparison ignores case.
        assertEquals(List.of("NRS_FULL_MSA", "NRS_S200A1_SLIT"), entries.getNamesByInstrument("NIRSPEC"));
    }

    @Test
    void failsOnAMissingFileOrKey() {
        final Map<InputStream, String> missingFile = new LinkedHashMap<>();
        // A null stream stands for a file that could not be opened, and SiafPrd rejects it before
        // parsing.
        missingFile.put(null, "SIAFXML/SIAFXML/FGS_SIAF.xml");
        assertThrows(IllegalStateException.class, () -> new SiafPrd(missingFile));

        // The root element is named r, since any root name works and SiafEntry elements are found
        // at any depth. Removing VIdlParity makes the required integer read throw
        // IllegalStateException.
        final Map<InputStream, String> missingKey = Map.of(
                stream("<r>" + entry("FGS1_FULL", "FULLSCA").replace("<VIdlParity>-1</VIdlParity>", "") + "</r>"),
                "SIAFXML/SIAFXML/FGS_SIAF.xml");
        assertThrows(IllegalStateException.class, () -> new SiafPrd(missingKey));
    }
}
