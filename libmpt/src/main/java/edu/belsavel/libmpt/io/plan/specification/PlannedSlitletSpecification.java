/*
 * A compact serializable form of a rectangular block of shutters in one quadrant. It stores the
 * lowest dispersion and spatial indices, plus an optional width and height. The package-private
 * constructor reduces a collection of shutters to that corner and span. toSlitlet expands the form
 * back into shutter indices through the instrument model. JSON leaves out a null quadrant, height
 * or width.
 */
package edu.belsavel.libmpt.io.plan.specification;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import edu.belsavel.libmpt.instrument.InstrumentModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "slilet")
public class PlannedSlitletSpecification {

    @JsonProperty("q")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @XmlAttribute(name = "q")
    private Integer quadrant;

    @JsonProperty("d")
    @XmlAttribute(name = "d")
    private Integer dispersion;

    @JsonProperty("s")
    @XmlAttribute(name = "s")
    private Integer spatial;

    @JsonProperty("h")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @XmlAttribute(name = "h")
    private Integer height;

    @JsonProperty("w")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @XmlAttribute(name = "w")
    private Integer width;

    public PlannedSlitletSpecification() {
    }

    /**
     * Expects a non-empty collection, because dispersion and spatial start as null and are only
     * set inside the loop. The quadrant is taken from the last shutter iterated.
     */
    PlannedSlitletSpecification(final Collection<InstrumentModel.ShutterIndex> aShutters) {
        assert aShutters != null;

        int maxDispersion = 1;
        int maxSpatial = 1;

        for (final InstrumentModel.ShutterIndex i : aShutters) {
            quadrant = i.quadrant();
            dispersion = (dispersion == null)
                    ? i.quadrantDispersion()
                    : Math.min(dispersion, i.quadrantDispersion());
            spatial = (spatial == null)
                    ? i.quadrantSpatial()
                    : Math.min(spatial, i.quadrantSpatial());
            maxDispersion = Math.max(maxDispersion, i.quadrantDispersion());
            maxSpatial = Math.max(maxSpatial, i.quadrantSpatial());
        }

        // Width and height are set only when the block spans more than one index. For example,
        // dispersions 3, 4 and 5 give 5 - 3 + 1 = 3.
        if (maxDispersion > dispersion) {
            width = maxDispersion - dispersion + 1;
        }

        if (maxSpatial > spatial) {
            height = maxSpatial - spatial + 1;
        }
    }

    /**
     * A null width, height or quadrant counts as a span of one or quadrant 1. For example,
     * dispersion 3, width 3 and spatial 10 yield (3,10), (4,10) and (5,10), with dispersion in the
     * outer loop.
     */
    List<InstrumentModel.ShutterIndex> toSlitlet(InstrumentModel aInstrument) {
        final List<InstrumentModel.ShutterIndex> shutters = new ArrayList<>();

        final int dispersionMax = (width == null)
                ? dispersion
                : dispersion + width - 1;
        final int spatialMax = (height == null)
                ? spatial
                : spatial + height - 1;

        for (int i = dispersion; i <= dispersionMax; i++) {
            for (int j = spatial; j <= spatialMax; j++) {
                final InstrumentModel.ShutterIndex shutter = (quadrant == null)
                        ? aInstrument.shutterIndexOf(1, i, j)
                        : aInstrument.shutterIndexOf(quadrant, i, j);
                shutters.add(shutter);
            }
        }
        return shutters;
    }

}
