package edu.belsavel.util;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class XmlReadSupportTest {

    private static Element read(String xml) {
        return XmlReadSupport.readXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "test.xml");
    }

    @Test
    void readsKeysAndRejectsMissingOnes() {
        final Element root = read("<p><a> 12 </a><b>2.5</b><c/><d>x</d></p>");
        assertEquals(12, XmlReadSupport.getIntValue(root, "a"));
        assertEquals(2.5, XmlReadSupport.getDoubleValue(root, "b"));
        assertEquals("", XmlReadSupport.getTextValue(root, "c"));
        assertNull(XmlReadSupport.getTextValue(root, "missing"));

        assertThrows(IllegalStateException.class, () -> XmlReadSupport.getIntValue(root, "missing"));
        assertThrows(IllegalStateException.class, () -> XmlReadSupport.getDoubleValue(root, "missing"));
        assertThrows(NumberFormatException.class, () -> XmlReadSupport.getIntValue(root, "d"));
        assertThrows(IllegalStateException.class, () -> read("<p>"));
    }
}
