/*
 * Collects column names and rows, then toString pads each cell to its column's widest entry plus
 * two spaces, with an optional header line first.
 */
package edu.belsavel.utilities.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.common.base.Strings;

/**
 * Renders rows as a text table with aligned columns. A row may have fewer cells than there are
 * columns.
 */
public class TabularReportBuilder {
    private final List<String> fColumns = new ArrayList<>();
    private final List<String[]> fRows = new ArrayList<>();
    private boolean fIncludeColumnNames = true;

    public void appendColumns(String... names) {
        fColumns.addAll(Arrays.asList(names));
    }

    public void setIncludeColumnNames(boolean include) {
        fIncludeColumnNames = include;
    }

    public void appendDataRow(String... cells) {
        // The array is copied so that later changes to the caller's array don't alter the stored
        // row.
        fRows.add(cells.clone());
    }

    @Override
    public String toString() {
        List<String[]> lines = new ArrayList<>();
        if (fIncludeColumnNames && !fColumns.isEmpty()) {
            lines.add(fColumns.toArray(new String[0]));
        }
        lines.addAll(fRows);
        List<Integer> widths = new ArrayList<>();
        for (String[] line : lines) {
            for (int i = 0; i < line.length; i++) {
                // String.valueOf makes a null cell count and print as "null".
                int width = String.valueOf(line[i]).length();
                // A column index seen for the first time is appended, because earlier rows may be
                // shorter.
                if (i == widths.size()) {
                    widths.add(width);
                } else {
                    widths.set(i, Math.max(widths.get(i), width));
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String[] line : lines) {
            for (int i = 0; i < line.length; i++) {
                String cell = String.valueOf(line[i]);
                // The last cell is left unpadded; with widths 3 and 5, cells "ab" and "x" give "ab
                // x".
                sb.append(i == line.length - 1 ? cell : Strings.padEnd(cell, widths.get(i) + 2, ' '));
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
