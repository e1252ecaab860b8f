/*
 * Reads circle elements with glong, glat and radius attributes and tells whether a point lies
 * inside any of them. The constructor keeps every circle in a flat list and also files it under
 * each one-degree x bin its span touches. isInCrowdedField then tests only the circles in the
 * point's own bin, while isInCrowdedFieldTest tests every circle; both use Circle.isInside.
 */
package edu.belsavel.jwst.prd;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CrowdedFgsCircles {
    private final List<Circle> fCircles = Lists.newArrayList();
    private final Map<Integer, List<Circle>> fCircleBins = Maps.newHashMap();

    public CrowdedFgsCircles(Element fgsData) {
        NodeList circleNodeList = fgsData.getElementsByTagName("circle");
        for (int i = 0; i < circleNodeList.getLength(); i++) {
            Circle thisCircle = new Circle((Element) circleNodeList.item(i));
            fCircles.add(thisCircle);

            // Register the circle in every one-degree longitude bin it overlaps, wrapping at 360
            for (int ibin = (int) Math.floor(thisCircle.center.getX() - thisCircle.radius); ibin <= (int) Math.floor(thisCircle.center.getX() + thisCircle.radius); ibin++) {
                // Example: center x 359.5 with radius 1 spans bins 358 to 360, and 360 wraps to 0.
                // Center x 0.3 with radius 1 starts at bin -1, which wraps to 359.
                int iperiodicBin = (ibin + 360) % 360;
                fCircleBins
                        .computeIfAbsent(iperiodicBin, (bin) -> Lists.newArrayList())
                        .add(thisCircle);
            }
        }
    }

    public boolean isInCrowdedField(Point2D pos) {
        // The bin number is not wrapped here, so only x values from 0 up to but not including 360
        // can reach a filled bin. A bin that no circle touches gives null and so false.
        Integer ibin = (int) Math.floor(pos.getX());
        List<Circle> circles = fCircleBins.get(ibin);
        return circles != null && circles.stream().anyMatch((circle) -> circle.isInside(pos));
    }

    boolean isInCrowdedFieldTest(Point2D pos) {
        return fCircles
                .stream()
                .anyMatch((circle) -> circle.isInside(pos));
    }

    private static class Circle {
        private final Point2D center;
        private final float radius;

        private Circle(Element circleElement) {
            float glong = Float.parseFloat(circleElement.getAttribute("glong"));
            float glat = Float.parseFloat(circleElement.getAttribute("glat"));
            center = new Point2D.Float(glong, glat);

            radius = Float.parseFloat(circleElement.getAttribute("radius"));
        }

        private boolean isInside(Point2D pos) {
            // Planar distance in the same units as the XML attributes, with the x difference taken
            // the short way round the 0/360 seam. A point exactly on the edge counts as inside.
            double dx = Math.abs(center.getX() - pos.getX()) % 360;
            // Example: a center at x 359 and a point at x 1 give dx 358, and min(358, 2) uses the
            // 2-degree gap across the seam.
            return Math.hypot(Math.min(dx, 360 - dx), center.getY() - pos.getY()) <= radius;
        }
    }

}
