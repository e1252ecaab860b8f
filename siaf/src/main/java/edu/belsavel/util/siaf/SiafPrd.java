/*
 * SIAF XML format read here (one file per instrument, e.g. SIAFXML/SIAFXML/NIRSpec_SIAF.xml):
 *
 *   <SiafEntries>                          (root name free)
 *     <SiafEntry>                          (every SiafEntry element, any depth, in document order)
 *       <AperName>NRS_FULL_MSA</AperName>  (text, unique across the five files)
 *       <AperType>COMPOUND</AperType>      (a SiafEntry.SiafType name: FULLSCA, SUBARRAY, ROI,
 *                                           COMPOUND, SLIT, OSS, TRANSFORM)
 *       <V2Ref>378.563</V2Ref>             (arcsec)
 *       <V3Ref>-428.402</V3Ref>            (arcsec)
 *       <V3IdlYAngle>138.5</V3IdlYAngle>   (degrees)
 *       <VIdlParity>-1</VIdlParity>        (integer, 1 or -1)
 *       <XIdlVert1>..</XIdlVert1> .. <XIdlVert4>..</XIdlVert4>   (ideal-frame arcsec)
 *       <YIdlVert1>..</YIdlVert1> .. <YIdlVert4>..</YIdlVert4>
 *     </SiafEntry>
 *   </SiafEntries>
 *
 * Every tag above is required in each SiafEntry (a missing one throws IllegalStateException).
 * The instrument of an entry is the file name before "_SIAF" ("NIRSpec" for NIRSpec_SIAF.xml).
 */
package edu.belsavel.util.siaf;

import edu.belsavel.util.XmlReadSupport;
import edu.belsavel.util.angle.Angle;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SIAF apertures of all instruments, read once from the SIAF XML files.
 */
public class SiafPrd {

    private final SiafEntries fEntries;

    /**
     * @param files each SIAF file's stream, mapped to the resource path it was opened from. The
     *              files are read in the order of their paths and the streams are closed.
     */
    public SiafPrd(Map<InputStream, String> files) {
        final List<Map.Entry<InputStream, String>> sorted = new ArrayList<>(files.entrySet());
        sorted.sort(Map.Entry.comparingByValue());

        final List<SiafEntry> entries = new ArrayList<>();
        final List<String> instruments = new ArrayList<>();
        for (Map.Entry<InputStream, String> file : sorted) {
            final String path = file.getValue();
            if (file.getKey() == null) {
                throw new IllegalStateException("SIAF file not found: " + path);
            }
            final String instrument = instrumentOf(path);
            try (InputStream in = file.getKey()) {
                final NodeList nodes = XmlReadSupport.readXml(in, path).getElementsByTagName("SiafEntry");
                for (int i = 0; i < nodes.getLength(); i++) {
                    entries.add(readEntry((Element) nodes.item(i)));
                    instruments.add(instrument);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot close SIAF file " + path, e);
            }
        }
        fEntries = new SiafEntries(entries, instruments);
    }

    public SiafEntries getEntries() {
        return fEntries;
    }

    private static String instrumentOf(String path) {
        final String fileName = path.substring(path.lastIndexOf('/') + 1);
        final int end = fileName.indexOf("_SIAF");
        return end < 0 ? fileName : fileName.substring(0, end);
    }

    private static SiafEntry readEntry(Element element) {
        final SiafEntry entry = new SiafEntry();
        entry.AperName = XmlReadSupport.getTextValue(element, "AperName");
        if (entry.AperName == null) {
            throw new IllegalStateException("SiafEntry without AperName");
        }
        final String type = XmlReadSupport.getTextValue(element, "AperType");
        if (type == null) {
            throw new IllegalStateException("No AperType in SiafEntry " + entry.AperName);
        }
        entry.AperType = SiafEntry.SiafType.valueOf(type);
        entry.V2Ref = Angle.arcsecs(XmlReadSupport.getDoubleValue(element, "V2Ref"));
        entry.V3Ref = Angle.arcsecs(XmlReadSupport.getDoubleValue(element, "V3Ref"));
        entry.V3IdlYAng = Angle.degrees(XmlReadSupport.getDoubleValue(element, "V3IdlYAngle"));
        entry.VIdlParity = XmlReadSupport.getIntValue(element, "VIdlParity");
        entry.XIdlVert = new double[4];
        entry.YIdlVert = new double[4];
        for (int i = 0; i < 4; i++) {
            entry.XIdlVert[i] = XmlReadSupport.getDoubleValue(element, "XIdlVert" + (i + 1));
            entry.YIdlVert[i] = XmlReadSupport.getDoubleValue(element, "YIdlVert" + (i + 1));
        }
        return entry;
    }
}
