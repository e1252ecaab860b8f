package edu.belsavel.utilities.csv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits CSV lines into fields. A field may be quoted with '"'; a doubled quote inside quotes is
 * one quote.
 */
public class CSVReader {
    private final char fSeparator;

    public CSVReader(char separator) {
        fSeparator = separator;
    }

    /**
     * Returns the fields of one line in order; an empty field gives "". The line number is used in
     * the message of an unterminated quote.
     */
    public List<String> getFieldArrayFromLine(String line, int lineNumber) throws IOException {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == fSeparator) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        if (quoted) {
            throw new IOException("Unterminated quote on line " + lineNumber);
        }
        fields.add(field.toString());
        return fields;
    }
}
