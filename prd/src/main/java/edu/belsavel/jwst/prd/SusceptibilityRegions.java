/*
 * Builds the list of susceptibility regions from an XML element, and a null element yields an
 * empty list. Each region is a named, colored polygon whose vertices are read in document order
 * from v2 and v3 attributes. A region can then be turned into a SiafEntry whose vertex arrays hold
 * those coordinates.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.util.XmlReadSupport;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.siaf.SiafEntry;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SusceptibilityRegions extends XmlReadSupport {

    final List<SusceptibilityRegion> regions = new ArrayList<>();

    /**
     * getElementsByTagName matches descendants at any depth, in document order, so nested regions
     * are picked up too.
     */
    SusceptibilityRegions(Element srsElement) {
        if (srsElement != null) {
            final NodeList srElementNodes = srsElement.getElementsByTagName("SusceptibilityRegion");
            IntStream.range(0, srElementNodes.getLength())
                    .mapToObj(srElementNodes::item)
                    .map(Element.class::cast)
                    .map(SusceptibilityRegion::new)
                    .forEach(regions::add);
        }
    }

    public static class SusceptibilityRegion {

        private final String name;
        private final String color;
        private final List<Point2D> vertices;

        SusceptibilityRegion(final Element srElement) {
            name = srElement.getAttribute("name");
            color = srElement.getAttribute("color");

            // Vertex elements are also matched at any depth below this region, and their document
            // order fixes the polygon's edge order.
            final NodeList vertexElementNodes = srElement.getElementsByTagName("Vertex");
            vertices = IntStream.range(0, vertexElementNodes.getLength())
                    .mapToObj(vertexElementNodes::item)
                    .map(Element.class::cast)
                    .map(this::elementToPoint)
                    .collect(Collectors.toList());
        }

        /**
         * A missing or non-numeric v2 or v3 makes parseDouble throw NumberFormatException. The
         * exception escapes both constructors and aborts the whole list.
         */
        private Point2D elementToPoint(Element vertexElement) {
            return new Point2D.Double(
                    Double.parseDouble(vertexElement.getAttribute("v2")),
                    Double.parseDouble(vertexElement.getAttribute("v3"))
            );
        }

        public String getColor() {
            return color;
        }

        public SiafEntry toSiafEntry() {
            final SiafEntry srEntry = new SiafEntry();

            srEntry.AperName = name;
            // Both arrays come from the same list in the same order, so X[i] and Y[i] stay paired
            // as one vertex. The color is not carried into the entry.
            srEntry.XIdlVert = vertices.stream().mapToDouble(Point2D::getX).toArray();
            srEntry.YIdlVert = vertices.stream().mapToDouble(Point2D::getY).toArray();

            // The zero reference point and angle, with parity 1, leave the vertex values unshifted
            // and unrotated.
            srEntry.V3IdlYAng = Angle.ZERO;
            srEntry.V2Ref = Angle.ZERO;
            srEntry.V3Ref = Angle.ZERO;
            srEntry.VIdlParity = 1;

            return srEntry;
        }
    }
}
