/*
 * Writes a planner specification, for any slitlet and sweet-spot types, to an output stream
 * through the shared serializer base.
 */
package edu.belsavel.libmpt.io.planner.specification;

import edu.belsavel.libmpt.io.AbstractSerializer;
import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;

import java.io.OutputStream;

public class PlannerSpecificationSerializer extends AbstractSerializer<PlannerSpecification<? extends MsaSlitlet, ? extends MsaSweetSpot>> {

    public PlannerSpecificationSerializer(PlannerSpecification<? extends MsaSlitlet, ? extends MsaSweetSpot> specification) {
        super(specification);
    }

    /**
     * Passes the stream straight to writeSpecification and returns its boolean result unchanged.
     */
    public boolean plannerSpecification(OutputStream stream) {
        return super.writeSpecification(stream);
    }

}
