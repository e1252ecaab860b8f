/*
 * A serializable record of a catalog source's id and its right ascension and declination in
 * degrees, written as JSON fields and XML attributes.
 */
package edu.belsavel.libmpt.io.plan.specification;

import com.fasterxml.jackson.annotation.JsonProperty;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.instrument.InstrumentModel;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "source")
public class SourceSpecification {

    @JsonProperty
    @XmlAttribute
    private int id;

    @JsonProperty
    @XmlAttribute
    private double ra;

    @JsonProperty
    @XmlAttribute
    private double dec;

    public SourceSpecification() {
    }

    SourceSpecification(Source source) {
        assert source != null;

        id = source.getId();
        // When the source has no coordinates, ra and dec keep their default of 0.
        if (source.getCoords() != null) {
            ra = source.getCoords().getCoords().ra().inDegrees();
            dec = source.getCoords().getCoords().dec().inDegrees();
        }
    }

    Source toSource(InstrumentModel instrument) {
        return null;
    }

}
