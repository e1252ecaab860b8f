/*
 * Reads NIRCam coronagraphic offsets from XML into a map keyed by target-acquisition aperture,
 * filled once in the constructor, and returns (0, 0) for any aperture not in the map.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.util.XmlReadSupport;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NirCamCoronOffsetParameters {

	/**
	 * Aperture name to (OffsetX, OffsetY); a repeated aperture keeps the last entry read.
	 */
	private final Map<String, Point2D.Double> CORON_OFFSET_MAP = new HashMap<>();

	NirCamCoronOffsetParameters(Element inputElement) {
		loadCoronOffsets(inputElement);
	}

	Point2D.Double getCoronOffset(String aperture) {
		return CORON_OFFSET_MAP.getOrDefault(aperture, new Point2D.Double(0.0, 0.0));
	}

	// load the coronagraphic offset for each target acquisition aperture
	private void loadCoronOffsets(Element inputElement) {
		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();
		XPathExpression expr;
		NodeList nodeList;

		// The path starts with /, so XPath evaluates it from the root of inputElement's document
		// rather than from inputElement itself.
		String expression = "/CoronagraphicOffsets/OffsetParameters";
		try {
			expr = xpath.compile(expression);
			nodeList = (NodeList)expr.evaluate(inputElement, XPathConstants.NODESET);
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element element = (Element)nodeList.item(i);

				String aperture = XmlReadSupport.getTextValue(element, "TargetAcquisitionAperture");
				double offsetX = XmlReadSupport.getDoubleValue(element, "OffsetX");
				double offsetY = XmlReadSupport.getDoubleValue(element, "OffsetY");

				CORON_OFFSET_MAP.put(aperture, new Point2D.Double(offsetX, offsetY));
			}
		}
		catch (XPathExpressionException xpee) {
			// If the expression fails, the error is printed, construction still completes, and
			// every lookup returns (0, 0).
			xpee.printStackTrace();
		}
	}

}
