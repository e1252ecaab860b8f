/*
 * Binds the generic deserializer to the plan specification type, so one instance reads one
 * PlanSpecification from the stream given at construction, using the supplied shutter,
 * grating-filter, slitlet and sweet-spot classes.
 */
package edu.belsavel.libmpt.io.plan;

import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.io.AbstractDeserializer;
import edu.belsavel.libmpt.io.plan.specification.PlanSpecification;
import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;

import java.io.IOException;
import java.io.InputStream;

class PlanDeserializer<GF extends GratingFilter, Slitlet extends MsaSlitlet, SweetSpot extends MsaSweetSpot>
        extends AbstractDeserializer<PlanSpecification, GF, Slitlet, SweetSpot> {

    PlanDeserializer(InputStream sourceStream,
                            Class<? extends InstrumentModel.ShutterOffset> shutterClass,
                            Class<GF> gratingFilterClass,
                            Class<Slitlet> slitletClass,
                            Class<SweetSpot> sweetSpotClass) {
        super(sourceStream, shutterClass, gratingFilterClass, slitletClass, sweetSpotClass);
    }

    /**
     * Delegates to the inherited readSpecification with PlanSpecification as the target; the
     * result still needs toPlan to become a Plan.
     */
    PlanSpecification planSpecification() throws IOException {
        return readSpecification(PlanSpecification.class);
    }
}
