package edu.belsavel.jwst.prd;

import edu.belsavel.util.angle.Angle;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Slew duration for a slew distance, from visit_slewXML/visit_slew.xml: every
 * {@code <slew distance="degrees" duration="seconds"/>} element. Durations are interpolated
 * linearly between the two rows around the distance; outside the table the nearest two rows are
 * extended.
 */
public class VisitSlewPrd {

    private final List<double[]> fRows;

    public VisitSlewPrd(Element root) {
        NodeList rows = root.getElementsByTagName("slew");
        fRows = IntStream.range(0, rows.getLength())
                .mapToObj(i -> (Element) rows.item(i))
                .map(row -> new double[] {Double.parseDouble(row.getAttribute("distance")), Double.parseDouble(row.getAttribute("duration"))})
                .sorted(Comparator.comparingDouble(row -> row[0]))
                .collect(Collectors.toList());
        if (fRows.size() < 2) {
            throw new IllegalStateException("Visit slew table needs at least two slew rows");
        }
    }

    public double getSlewDuration(Angle distance) {
        double degrees = distance.inDegrees();
        int upper = 1;
        while (upper < fRows.size() - 1 && fRows.get(upper)[0] < degrees) {
            upper++;
        }
        double[] a = fRows.get(upper - 1);
        double[] b = fRows.get(upper);
        return a[1] + (degrees - a[0]) * (b[1] - a[1]) / (b[0] - a[0]);
    }
}
