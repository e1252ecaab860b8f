/*
 * Round-trips two JAXB beans through XML text. toXml wraps a bean in an element of the caller's
 * chosen name and marshals it with indented output, and fromXml parses the text back into the
 * given type. main fills a pure-parallel slot and a same-orient requirement, writes each one,
 * prints the XML and then prints the fields read back.
 */
package edu.belsavel.examples;

import edu.belsavel.jwst.apt.jaxb.JaxbPureParallelSlot;
import edu.belsavel.jwst.apt.jaxb.JaxbSameOrientRequirementType;
import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

/** Writes a pure-parallel slot and a same-orient requirement to XML and reads them back. */
public final class JaxbExample {

  private JaxbExample() {
  }

  /** Writes the bean as the element {@code name}; the beans carry no root element of their own. */
  public static <T> String toXml(String name, Class<T> type, T bean) throws JAXBException {
    // A fresh JAXBContext is built for the one bean class on every call.
    var marshaller = JAXBContext.newInstance(type).createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    var out = new StringWriter();
    // The QName carries no namespace, so the root element is written unqualified, as in
    // <PureParallelSlot ...>.
    marshaller.marshal(new JAXBElement<>(new QName(name), type, bean), out);
    return out.toString();
  }

  public static <T> T fromXml(String xml, Class<T> type) throws JAXBException {
    // Unmarshalling against a declared type binds the root element whatever its name, and getValue
    // unwraps the bean from the returned JAXBElement.
    return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
  }

  public static void main(String[] args) throws JAXBException {
    var slot = new JaxbPureParallelSlot();
    slot.setSlotID("PP-1");
    slot.setVisitID("1234:1:1");
    slot.setPointingSequenceNumber(3);
    slot.setV2(120.5);
    slot.setV3(-400.25);
    slot.setMaxDataRate(1.5f);
    String slotXml = toXml("PureParallelSlot", JaxbPureParallelSlot.class, slot);
    System.out.println(slotXml);
    var slotBack = fromXml(slotXml, JaxbPureParallelSlot.class);
    System.out.printf("Read back: SlotID=%s VisitID=%s PointingSequenceNumber=%d V2=%s V3=%s MaxDataRate=%s%n%n",
        slotBack.getSlotID(), slotBack.getVisitID(), slotBack.getPointingSequenceNumber(), slotBack.getV2(), slotBack.getV3(),
        slotBack.getMaxDataRate());

    var sameOrient = new JaxbSameOrientRequirementType();
    sameOrient.setNumber(1);
    sameOrient.setMode("SAME_ORIENT");
    // Observations are added to the list that getObservation returns, and the XML lists them in
    // the order they were added.
    sameOrient.getObservation().add("1");
    sameOrient.getObservation().add("2");
    String sameOrientXml = toXml("SameOrientRequirement", JaxbSameOrientRequirementType.class, sameOrient);
    System.out.println(sameOrientXml);
    var sameOrientBack = fromXml(sameOrientXml, JaxbSameOrientRequirementType.class);
    System.out.printf("Read back: Number=%d Mode=%s Observation=%s%n", sameOrientBack.getNumber(), sameOrientBack.getMode(),
        sameOrientBack.getObservation());
  }
}
