/*
 * Writes a PlanSpecification to an output stream using the inherited AbstractSerializer, and turns
 * on indented Jackson output when the mapper is set up.
 */
package edu.belsavel.libmpt.io.plan;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import edu.belsavel.libmpt.io.AbstractSerializer;
import edu.belsavel.libmpt.io.plan.specification.PlanSpecification;

import java.io.OutputStream;

class PlanSerializer extends AbstractSerializer<PlanSpecification> {

    PlanSerializer(PlanSpecification inSpec) {
        super(inSpec);
    }
    
    /**
     * Hands the stream to the inherited writer and passes its boolean result back unchanged.
     */
    boolean planSpecification(OutputStream outStream) {
        return super.writeSpecification(outStream);
    }

    @Override
    protected void configureMapper(ObjectMapper inMapper) {
        // The base setup runs first, so turning on indentation afterwards cannot be undone by it.
        super.configureMapper(inMapper);
        inMapper.enable(SerializationFeature.INDENT_OUTPUT);               
    }
    
}
