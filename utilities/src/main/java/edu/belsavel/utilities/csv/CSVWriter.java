package edu.belsavel.utilities.csv;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes CSV records field by field: put adds a field, nl ends the record.
 */
public class CSVWriter {
    private final PrintWriter fOut;
    private final boolean fQuoteAll;
    private final char fSeparator;
    private boolean fFirstField = true;

    /**
     * @param quoteAll true quotes every field; false quotes only fields that need it
     */
    public CSVWriter(Writer out, boolean quoteAll, char separator) {
        fOut = out instanceof PrintWriter p ? p : new PrintWriter(out);
        fQuoteAll = quoteAll;
        fSeparator = separator;
    }

    public void put(String field) {
        if (!fFirstField) {
            fOut.print(fSeparator);
        }
        fFirstField = false;
        String value = field == null ? "" : field;
        if (fQuoteAll || value.indexOf(fSeparator) >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0) {
            value = '"' + value.replace("\"", "\"\"") + '"';
        }
        fOut.print(value);
    }

    public void nl() {
        fOut.println();
        fFirstField = true;
    }

    public void close() {
        fOut.close();
    }
}
