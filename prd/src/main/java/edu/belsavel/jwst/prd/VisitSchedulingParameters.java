/*
 * Reads the moving-target shadow interval settings from an XML element. When the two-argument
 * lookup throws IllegalStateException for an attribute, the field falls back to a fixed integer
 * default.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.util.XmlReadSupport;

import org.w3c.dom.Element;

public class VisitSchedulingParameters extends XmlReadSupport {

    final int fMtShadowMinimumInterval;
    final int fMtShadowIntervalOffset;

    VisitSchedulingParameters(Element scspElement) {
        fMtShadowMinimumInterval = getIntValue(scspElement, "mt_shadow_minimum_interval", 864000);
        fMtShadowIntervalOffset = getIntValue(scspElement, "mt_shadow_interval_offset", 172800);
    }

    private int getIntValue(Element element, String attrName, int defaultValue) {
        try {
            return getIntValue(element, attrName);
        } catch (IllegalStateException ex) {
            return defaultValue;
        }
    }
}
