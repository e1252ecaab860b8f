package edu.belsavel.jwst.prd;

import edu.belsavel.util.angle.Angle;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Guide-star overhead (seconds) of a dither move, from gs_overhead_paramXML/GS_dither_overhead.xml:
 * every {@code <overhead max_move="arcsec" duration="seconds"/>} element. A move takes the
 * duration of the first row, in order of max_move, whose max_move it does not exceed; a larger
 * move takes the last row's.
 */
class GSDitherOverheadPrd {

    private final List<double[]> fRows;

    GSDitherOverheadPrd(Element root) {
        NodeList rows = root.getElementsByTagName("overhead");
        fRows = IntStream.range(0, rows.getLength())
                .mapToObj(i -> (Element) rows.item(i))
                .map(row -> new double[] {Double.parseDouble(row.getAttribute("max_move")), Double.parseDouble(row.getAttribute("duration"))})
                .sorted(Comparator.comparingDouble(row -> row[0]))
                .collect(Collectors.toList());
        if (fRows.isEmpty()) {
            throw new IllegalStateException("GS dither overhead table has no overhead rows");
        }
    }

    double getGSOverhead(Angle move) {
        double arcsecs = move.inArcsecs();
        return fRows.stream().filter(row -> arcsecs <= row[0]).findFirst().orElse(fRows.get(fRows.size() - 1))[1];
    }

    double getMaxGSOverhead() {
        return fRows.stream().mapToDouble(row -> row[1]).max().getAsDouble();
    }
}
