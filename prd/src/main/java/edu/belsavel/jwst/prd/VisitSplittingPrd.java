package edu.belsavel.jwst.prd;

import edu.belsavel.util.angle.Angle;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Visit-splitting distance for a visit duration, from visit_split_paramXML/visit_splitting_table.xml:
 * every {@code <split max_duration="seconds" distance="arcsec"/>} element. A duration takes the
 * distance of the first row, in order of max_duration, whose max_duration it does not exceed; a
 * longer duration takes the last row's.
 */
public class VisitSplittingPrd {

    private final List<double[]> fRows;

    public VisitSplittingPrd(Element root) {
        NodeList rows = root.getElementsByTagName("split");
        fRows = IntStream.range(0, rows.getLength())
                .mapToObj(i -> (Element) rows.item(i))
                .map(row -> new double[] {Double.parseDouble(row.getAttribute("max_duration")), Double.parseDouble(row.getAttribute("distance"))})
                .sorted(Comparator.comparingDouble(row -> row[0]))
                .collect(Collectors.toList());
        if (fRows.isEmpty()) {
            throw new IllegalStateException("Visit splitting table has no split rows");
        }
    }

    public Angle getSplittingDistance(double duration) {
        return Angle.arcsecs(fRows.stream().filter(row -> duration <= row[0]).findFirst().orElse(fRows.get(fRows.size() - 1))[1]);
    }
}
