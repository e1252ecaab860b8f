package edu.belsavel.jwst.apt.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the XML order as Mode, then the Observation elements. It must name every element
 * field, while the Number attribute stays out of it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SameOrientRequirementType", propOrder = {
    "mode",
    "observation"
})
public class JaxbSameOrientRequirementType {

    @XmlElement(name = "Mode")
    protected String mode;
    // Each list entry is written as its own element, so two entries give two sibling Observation
    // elements after Mode.
    @XmlElement(name = "Observation")
    protected List<String> observation;
    @XmlAttribute(name = "Number")
    protected Integer number;

    /**
     * Gets the value of the mode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMode() {
        return mode;
    }

    /**
     * Sets the value of the mode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMode(String value) {
        this.mode = value;
    }

    /**
     * Gets the value of the observation property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the observation property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getObservation().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getObservation() {
        // The list is created on first access, so this never returns null. An empty list marshals
        // to no Observation elements, so calling the getter leaves the output unchanged.
        if (observation == null) {
            observation = new ArrayList<>();
        }
        return this.observation;
    }

    /**
     * Gets the value of the number property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setNumber(Integer value) {
        this.number = value;
    }

}
