/*
 * Turns an input stream into a PlannerSpecification by handing the stream and the shutter-offset,
 * grating-filter, slitlet and sweet-spot classes to the AbstractDeserializer base, then asking
 * that base for a PlannerSpecification. The one public read method puts an IOException in the
 * right side of an Either instead of throwing it. Callers therefore branch on the result rather
 * than catch.
 */
package edu.belsavel.libmpt.io.planner.specification;

import edu.belsavel.apt.utilities.Either;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.io.AbstractDeserializer;
import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;

import java.io.IOException;
import java.io.InputStream;

public class PlannerSpecificationDeserializer<GF extends GratingFilter,
                                              Slit extends MsaSlitlet,
                                              Sweet extends MsaSweetSpot>
        extends AbstractDeserializer<PlannerSpecification, GF, Slit, Sweet> {

    public PlannerSpecificationDeserializer(InputStream inputStream,
                                            Class<? extends InstrumentModel.ShutterOffset> shutterOffsetClass,
                                            Class<GF> gratingFilterClass,
                                            Class<Slit> slitletClass,
                                            Class<Sweet> sweetSpotClass) {
        super(inputStream, shutterOffsetClass, gratingFilterClass, slitletClass, sweetSpotClass);
    }

    /**
     * Only IOException is caught, so any unchecked exception from the base read still reaches the
     * caller. The stack trace is printed before the exception is wrapped and returned.
     */
    public Either<PlannerSpecification<Slit, Sweet>, Exception> plannerSpecification() {
        try {
            return Either.left(super.readSpecification(PlannerSpecification.class));
        } catch (IOException e) {
            e.printStackTrace();
            return Either.right(e);
        }
    }
}
