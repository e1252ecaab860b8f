package edu.belsavel.apt.prd;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * One PRD (reference data set) and its files.
 *
 * <p>Path rules: every path is relative to the PRD root, e.g.
 * "timing_modelXML/timing_model_parameters.xml".
 * <ul>
 * <li>Override: the zip named by the system property apt.prd.zip, else by the environment variable
 * APT_PRD_ZIP. Its files sit at the zip's root: "timing_modelXML/timing_model_parameters.xml" is
 * that zip entry (no "prd/" folder inside the zip).</li>
 * <li>Otherwise the class path under the prefix "/prd/": the resource
 * "/prd/timing_modelXML/timing_model_parameters.xml", i.e. src/main/resources/prd/..., found
 * through the class that opens the PRD (a named module holding the data must open its /prd/
 * folders, e.g. as an open module).</li>
 * <li>Version: the file "prd.properties" at the PRD root holds the key named by the version
 * property ("prd.version"), e.g. {@code prd.version=1.0}; it is required.</li>
 * </ul>
 */
public class PrdPackage {
    public static final String PROPERTIES_FILE = "prd.properties";

    private final Function<String, InputStream> fOpener;
    private final String fVersion;

    private PrdPackage(Function<String, InputStream> opener, String versionProperty, String description) {
        fOpener = opener;
        Properties properties = new Properties();
        try (InputStream in = getPrdFile(PROPERTIES_FILE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        fVersion = properties.getProperty(versionProperty);
        if (fVersion == null) {
            throw new IllegalStateException("The PRD in " + description + " has no " + versionProperty + " in " + PROPERTIES_FILE);
        }
    }

    static PrdPackage fromZip(Path zipPath, String versionProperty) {
        ZipFile zip;
        try {
            zip = new ZipFile(zipPath.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot open the PRD zip " + zipPath, e);
        }
        return new PrdPackage(path -> {
            ZipEntry entry = zip.getEntry(path);
            try {
                return entry == null || entry.isDirectory() ? null : zip.getInputStream(entry);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, versionProperty, zipPath.toString());
    }

    static PrdPackage fromClassPath(Class<?> owner, String prefix, String versionProperty) {
        String root = prefix.endsWith("/") ? prefix : prefix + "/";
        return new PrdPackage(path -> owner.getResourceAsStream(root + path), versionProperty, "the class path under " + root);
    }

    public String version() {
        return fVersion;
    }

    /**
     * The file's content, or null when the PRD has no such file ("" included).
     */
    public InputStream getPrdFile(String path) {
        return path == null || path.isEmpty() || path.endsWith("/") ? null : fOpener.apply(path);
    }

    /**
     * The document element of the XML file; throws IllegalStateException when the file is missing
     * or not valid XML.
     */
    public Element readResource(String path) {
        Element element = readResourceIfPresent(path);
        if (element == null) {
            throw new IllegalStateException("PRD file not found: " + path);
        }
        return element;
    }

    /**
     * The document element of the XML file, or null when the PRD has no such file.
     */
    public Element readResourceIfPresent(String path) {
        try (InputStream in = getPrdFile(path)) {
            if (in == null) {
                return null;
            }
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read PRD file " + path + ": " + e.getMessage(), e);
        }
    }
}
