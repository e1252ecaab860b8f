/*
 * Stores a Coords value as its ra and dec angles in degrees, as two plain doubles that Jackson and
 * JAXB map as attributes; one constructor converts from Coords, and toCoords rebuilds one.
 */
package edu.belsavel.libmpt.io.plan.specification;

import com.fasterxml.jackson.annotation.JsonProperty;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "coord")
public class CoordSpecification {

    @JsonProperty
    @XmlAttribute
    private double ra;

    @JsonProperty
    @XmlAttribute
    private double dec;
    
    public CoordSpecification() {
    	
    }

    CoordSpecification(Coords inCoords) {
        assert inCoords != null;
        // Both angles are stored in degrees, so toCoords must read them back with Angle.degrees.
        ra = inCoords.ra().inDegrees();
        dec = inCoords.dec().inDegrees();
    }
    
    Coords toCoords() {
        return new Coords(Angle.degrees(ra), Angle.degrees(dec));
    }


}
