/*
 * Tests that JAXB beans survive a write and a read. write marshals a bean under a given element
 * name without indentation, and read parses it back as the declared type. Each test checks both
 * the raw XML text and the fields of the bean read back.
 */
package edu.belsavel.jwst.apt.jaxb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;
import org.junit.jupiter.api.Test;

class JaxbRoundTripTest {

  private static <T> String write(String name, Class<T> type, T bean) throws Exception {
    var out = new StringWriter();
    // No formatted-output property is set, so the XML stays on one line with no whitespace between
    // elements, which the whole-string match in the second test needs.
    JAXBContext.newInstance(type).createMarshaller().marshal(new JAXBElement<>(new QName(name), type, bean), out);
    return out.toString();
  }

  private static <T> T read(String xml, Class<T> type) throws Exception {
    return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
  }

  @Test
  void pureParallelSlotRoundTripsThroughItsAttributes() throws Exception {
    var slot = new JaxbPureParallelSlot();
    slot.setSlotID("PP-1");
    slot.setPointingSequenceNumber(3);
    slot.setV2(120.5);
    slot.setIdealX(0.1f);
    String xml = write("PureParallelSlot", JaxbPureParallelSlot.class, slot);
    // The XML text itself is the failure message, so a failed check prints what was written.
    assertTrue(xml.contains("SlotID=\"PP-1\"") && xml.contains("PointingSequenceNumber=\"3\"") && xml.contains("V2=\"120.5\""), xml);

    var back = read(xml, JaxbPureParallelSlot.class);
    assertEquals("PP-1", back.getSlotID());
    assertEquals(3, back.getPointingSequenceNumber());
    assertEquals(120.5, back.getV2());
    // assertEquals on floats compares exactly, so 0.1f must come back as the same float value.
    assertEquals(0.1f, back.getIdealX());
    assertNull(back.getVisitID(), "an absent attribute reads back as null");
  }

  @Test
  void sameOrientRequirementKeepsModeBeforeEachObservation() throws Exception {
    var requirement = new JaxbSameOrientRequirementType();
    requirement.setNumber(2);
    requirement.setMode("SAME_ORIENT");
    requirement.getObservation().addAll(List.of("1", "5"));
    String xml = write("SameOrientRequirement", JaxbSameOrientRequirementType.class, requirement);
    // matches must cover the whole string and .* does not cross line breaks, so Mode must directly
    // precede the Observations on one line of output.
    assertTrue(xml.matches(".*Number=\"2\".*<Mode>SAME_ORIENT</Mode><Observation>1</Observation><Observation>5</Observation>.*"), xml);

    var back = read(xml, JaxbSameOrientRequirementType.class);
    assertEquals(2, back.getNumber());
    assertEquals("SAME_ORIENT", back.getMode());
    assertEquals(List.of("1", "5"), back.getObservation());
  }
}
