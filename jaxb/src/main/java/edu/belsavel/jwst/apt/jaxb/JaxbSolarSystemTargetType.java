package edu.belsavel.jwst.apt.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Elements of JaxbAbstractSelectedTargetType are written before these, as in XSD type extension.
 * propOrder orders only the element fields declared here and must name each of them, while the
 * attribute fields stay out of it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SolarSystemTargetType", propOrder = {
    "level1",
    "level2",
    "level3",
    "backgroundTargetReq",
    "backgroundTargets",
    "keywords"
})
public class JaxbSolarSystemTargetType
        extends JaxbAbstractSelectedTargetType {

    // A null level is left out of the output entirely; no empty element is written for it.
    @XmlElement(name = "Level1")
    protected JaxbSolarSystemTargetLevelType level1;
    @XmlElement(name = "Level2")
    protected JaxbSolarSystemTargetLevelType level2;
    @XmlElement(name = "Level3")
    protected JaxbSolarSystemTargetLevelType level3;
    @XmlElement(name = "BackgroundTargetReq")
    protected Boolean backgroundTargetReq;
    // Each entry of backgroundTargets and keywords is written as its own element. For example,
    // keywords holding "a" and "b" give two Keywords elements in a row, not one element holding
    // both.
    @XmlElement(name = "BackgroundTargets")
    protected List<String> backgroundTargets;
    @XmlElement(name = "Keywords")
    protected List<String> keywords;
    // required = true is recorded in the generated schema and enforced only under schema
    // validation, so the field can still be null after unmarshalling or before marshalling.
    // Nothing here checks that the LevelNType attributes agree with the Level1 to Level3 elements.
    @XmlAttribute(name = "Level1Type", required = true)
    protected String level1Type;
    @XmlAttribute(name = "Level2Type")
    protected String level2Type;
    @XmlAttribute(name = "Level3Type")
    protected String level3Type;
    @XmlAttribute(name = "ShadowNumber")
    protected String shadowNumber;
    @XmlAttribute(name = "ShadowName")
    protected String shadowName;

    /**
     * Gets the value of the level1 property.
     *
     * @return
     *     possible object is
     *     {@link JaxbSolarSystemTargetLevelType }
     *
     */
    public JaxbSolarSystemTargetLevelType getLevel1() {
        return level1;
    }

    /**
     * Sets the value of the level1 property.
     *
     * @param value
     *     allowed object is
     *     {@link JaxbSolarSystemTargetLevelType }
     *
     */
    public void setLevel1(JaxbSolarSystemTargetLevelType value) {
        this.level1 = value;
    }

    /**
     * Gets the value of the level2 property.
     *
     * @return
     *     possible object is
     *     {@link JaxbSolarSystemTargetLevelType }
     *
     */
    public JaxbSolarSystemTargetLevelType getLevel2() {
        return level2;
    }

    /**
     * Sets the value of the level2 property.
     *
     * @param value
     *     allowed object is
     *     {@link JaxbSolarSystemTargetLevelType }
     *
     */
    public void setLevel2(JaxbSolarSystemTargetLevelType value) {
        this.level2 = value;
    }

    /**
     * Gets the value of the level3 property.
     *
     * @return
     *     possible object is
     *     {@link JaxbSolarSystemTargetLevelType }
     *
     */
    public JaxbSolarSystemTargetLevelType getLevel3() {
        return level3;
    }

    /**
     * Sets the value of the level3 property.
     *
     * @param value
     *     allowed object is
     *     {@link JaxbSolarSystemTargetLevelType }
     *
     */
    public void setLevel3(JaxbSolarSystemTargetLevelType value) {
        this.level3 = value;
    }

    /**
     * Gets the value of the backgroundTargetReq property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isBackgroundTargetReq() {
        // Returns the boxed value, which is null when the BackgroundTargetReq element is absent.
        // Using it directly in a condition unboxes it and throws NullPointerException in that
        // case.
        return backgroundTargetReq;
    }

    /**
     * Sets the value of the backgroundTargetReq property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setBackgroundTargetReq(Boolean value) {
        this.backgroundTargetReq = value;
    }

    /**
     * Gets the value of the backgroundTargets property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the backgroundTargets property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBackgroundTargets().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getBackgroundTargets() {
        // The list is created on first access, so this never returns null. An absent element and
        // an empty list both marshal to nothing, so calling the getter does not change the output.
        if (backgroundTargets == null) {
            backgroundTargets = new ArrayList<>();
        }
        return this.backgroundTargets;
    }

    /**
     * Gets the value of the keywords property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the keywords property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getKeywords().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getKeywords() {
        // The returned list is the stored one, so additions and removals through it change what is
        // marshalled.
        if (keywords == null) {
            keywords = new ArrayList<>();
        }
        return this.keywords;
    }

    /**
     * Gets the value of the level1Type property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLevel1Type() {
        return level1Type;
    }

    /**
     * Sets the value of the level1Type property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLevel1Type(String value) {
        this.level1Type = value;
    }

    /**
     * Gets the value of the level2Type property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLevel2Type() {
        return level2Type;
    }

    /**
     * Sets the value of the level2Type property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLevel2Type(String value) {
        this.level2Type = value;
    }

    /**
     * Gets the value of the level3Type property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLevel3Type() {
        return level3Type;
    }

    /**
     * Sets the value of the level3Type property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLevel3Type(String value) {
        this.level3Type = value;
    }

    /**
     * Gets the value of the shadowNumber property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getShadowNumber() {
        return shadowNumber;
    }

    /**
     * Sets the value of the shadowNumber property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setShadowNumber(String value) {
        this.shadowNumber = value;
    }

    /**
     * Gets the value of the shadowName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getShadowName() {
        return shadowName;
    }

    /**
     * Sets the value of the shadowName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setShadowName(String value) {
        this.shadowName = value;
    }

}
