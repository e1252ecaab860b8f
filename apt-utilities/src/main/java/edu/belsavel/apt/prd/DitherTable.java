package edu.belsavel.apt.prd;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the PRD's dither tables.
 *
 * <p>Dither file format (plain text, UTF-8), one offset per line:
 * <pre>
 * # comment
 * PATTERN_NAME  x  y
 * </pre>
 * Blank lines and lines starting with '#' are skipped. Each other line holds three fields split
 * on whitespace: the pattern name (no spaces), then the x and y offset (decimals, in arcsec).
 * Lines with the same name form one pattern, in file order; patterns keep the order of their first
 * line. Leading whitespace is allowed. Any other line fails the load with IllegalStateException.
 */
public class DitherTable {

    /**
     * Returns the named patterns of a dither file; the path is used in messages. A null stream
     * (the file is not in the PRD) throws IllegalStateException.
     */
    public static Map<String, List<Point2D.Double>> loadDitherFile(InputStream in, String path) {
        if (in == null) {
            throw new IllegalStateException("Dither file not found in the PRD: " + path);
        }
        Map<String, List<Point2D.Double>> patterns = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                String text = line.strip();
                if (text.isEmpty() || text.startsWith("#")) {
                    continue;
                }
                String[] fields = text.split("\\s+");
                try {
                    if (fields.length != 3) {
                        throw new NumberFormatException("expected: name x y");
                    }
                    Point2D.Double offset = new Point2D.Double(Double.parseDouble(fields[1]), Double.parseDouble(fields[2]));
                    patterns.computeIfAbsent(fields[0], name -> new ArrayList<>()).add(offset);
                } catch (NumberFormatException e) {
                    throw new IllegalStateException(path + ":" + lineNumber + ": bad dither line '" + line + "' (" + e.getMessage() + ")");
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read dither file " + path, e);
        }
        return patterns;
    }
}
