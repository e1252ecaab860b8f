package edu.belsavel.jwst.apt.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access JAXB reads and writes these fields directly. The getters and setters are never
 * called while XML is read or written, so any logic added to them is skipped then. Any non-static,
 * non-transient field added to this class is also bound, and it becomes an element if it has no
 * annotation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PureParallelSlot")
public class JaxbPureParallelSlot {

    /**
     * Every property here is an XML attribute, so no propOrder is declared and attribute order in
     * the output is not fixed. Boxed types let an absent attribute unmarshal to null and a null
     * field be left out on output. Unboxing without a null check throws NullPointerException.
     */
    @XmlAttribute(name = "PointingSequenceNumber")
    protected Integer pointingSequenceNumber;
    /**
     * SlotID and VisitID are plain strings; this class checks neither their format nor their
     * uniqueness.
     */
    @XmlAttribute(name = "SlotID")
    protected String slotID;
    @XmlAttribute(name = "VisitID")
    protected String visitID;
    @XmlAttribute(name = "V2")
    protected Double v2;
    @XmlAttribute(name = "V3")
    protected Double v3;
    /**
     * IdealX, IdealY and MaxDataRate are Float while V2 and V3 are Double, so values stored in
     * them keep only single precision when written back out.
     */
    @XmlAttribute(name = "IdealX")
    protected Float idealX;
    @XmlAttribute(name = "IdealY")
    protected Float idealY;
    /**
     * No unit or range is checked here; zero and negative values are stored and written as given.
     */
    @XmlAttribute(name = "ExternalDur")
    protected Integer externalDur;
    @XmlAttribute(name = "ExpSpecIndex")
    protected Integer expSpecIndex;
    @XmlAttribute(name = "DitherIndex")
    protected Integer ditherIndex;
    @XmlAttribute(name = "MosaicIndex")
    protected Integer mosaicIndex;
    @XmlAttribute(name = "TargetIndex")
    protected Integer targetIndex;
    @XmlAttribute(name = "MaxDataRate")
    protected Float maxDataRate;

    /**
     * Gets the value of the pointingSequenceNumber property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getPointingSequenceNumber() {
        // Null when the PointingSequenceNumber attribute was absent.
        return pointingSequenceNumber;
    }

    /**
     * Sets the value of the pointingSequenceNumber property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setPointingSequenceNumber(Integer value) {
        this.pointingSequenceNumber = value;
    }

    /**
     * Gets the value of the slotID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSlotID() {
        return slotID;
    }

    /**
     * Sets the value of the slotID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSlotID(String value) {
        this.slotID = value;
    }

    /**
     * Gets the value of the visitID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVisitID() {
        return visitID;
    }

    /**
     * Sets the value of the visitID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVisitID(String value) {
        this.visitID = value;
    }

    /**
     * Gets the value of the v2 property.
     *
     * @return
     *     possible object is
     *     {@link Double }
     *
     */
    public Double getV2() {
        return v2;
    }

    /**
     * Sets the value of the v2 property.
     *
     * @param value
     *     allowed object is
     *     {@link Double }
     *
     */
    public void setV2(Double value) {
        this.v2 = value;
    }

    /**
     * Gets the value of the v3 property.
     *
     * @return
     *     possible object is
     *     {@link Double }
     *
     */
    public Double getV3() {
        return v3;
    }

    /**
     * Sets the value of the v3 property.
     *
     * @param value
     *     allowed object is
     *     {@link Double }
     *
     */
    public void setV3(Double value) {
        this.v3 = value;
    }

    /**
     * Gets the value of the idealX property.
     *
     * @return
     *     possible object is
     *     {@link Float }
     *
     */
    public Float getIdealX() {
        return idealX;
    }

    /**
     * Sets the value of the idealX property.
     *
     * @param value
     *     allowed object is
     *     {@link Float }
     *
     */
    public void setIdealX(Float value) {
        this.idealX = value;
    }

    /**
     * Gets the value of the idealY property.
     *
     * @return
     *     possible object is
     *     {@link Float }
     *
     */
    public Float getIdealY() {
        return idealY;
    }

    /**
     * Sets the value of the idealY property.
     *
     * @param value
     *     allowed object is
     *     {@link Float }
     *
     */
    public void setIdealY(Float value) {
        this.idealY = value;
    }

    /**
     * Gets the value of the externalDur property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getExternalDur() {
        return externalDur;
    }

    /**
     * Sets the value of the externalDur property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setExternalDur(Integer value) {
        this.externalDur = value;
    }

    /**
     * Gets the value of the expSpecIndex property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getExpSpecIndex() {
        return expSpecIndex;
    }

    /**
     * Sets the value of the expSpecIndex property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setExpSpecIndex(Integer value) {
        this.expSpecIndex = value;
    }

    /**
     * Gets the value of the ditherIndex property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getDitherIndex() {
        return ditherIndex;
    }

    /**
     * Sets the value of the ditherIndex property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setDitherIndex(Integer value) {
        this.ditherIndex = value;
    }

    /**
     * Gets the value of the mosaicIndex property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getMosaicIndex() {
        return mosaicIndex;
    }

    /**
     * Sets the value of the mosaicIndex property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setMosaicIndex(Integer value) {
        this.mosaicIndex = value;
    }

    /**
     * Gets the value of the targetIndex property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getTargetIndex() {
        return targetIndex;
    }

    /**
     * Sets the value of the targetIndex property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setTargetIndex(Integer value) {
        this.targetIndex = value;
    }

    /**
     * Gets the value of the maxDataRate property.
     *
     * @return
     *     possible object is
     *     {@link Float }
     *
     */
    public Float getMaxDataRate() {
        return maxDataRate;
    }

    /**
     * Sets the value of the maxDataRate property.
     *
     * @param value
     *     allowed object is
     *     {@link Float }
     *
     */
    public void setMaxDataRate(Float value) {
        this.maxDataRate = value;
    }

}
