package edu.belsavel.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static readers for XML elements whose values are held as the text of child elements. Classes
 * that read such files extend this class and call the readers unqualified.
 */
public class XmlReadSupport {

    /**
     * @return the trimmed text of the first descendant named tag, "" if it is empty, or null if
     * there is none.
     */
    public static String getTextValue(Element element, String tag) {
        final Node node = element.getElementsByTagName(tag).item(0);
        return node == null ? null : node.getTextContent().trim();
    }

    /**
     * @throws IllegalStateException if there is no descendant named tag.
     */
    public static int getIntValue(Element element, String tag) {
        return Integer.parseInt(requiredText(element, tag));
    }

    /**
     * @throws IllegalStateException if there is no descendant named tag.
     */
    public static double getDoubleValue(Element element, String tag) {
        return Double.parseDouble(requiredText(element, tag));
    }

    /**
     * Parses a whole XML stream.
     *
     * @param name names the stream in the error message.
     * @return the document element.
     */
    public static Element readXml(InputStream in, String name) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException | IllegalArgumentException e) {
            throw new IllegalStateException("Cannot read XML " + name + ": " + e.getMessage(), e);
        }
    }

    private static String requiredText(Element element, String tag) {
        final String text = getTextValue(element, tag);
        if (text == null) {
            throw new IllegalStateException("No <" + tag + "> in <" + element.getTagName() + ">");
        }
        return text;
    }
}
