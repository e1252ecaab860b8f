/*
 * Writes a specification as JSON through a new ObjectMapper created on each call. The mapper has
 * Jdk8Module and custom serializers: Angle becomes a number in degrees, Coords becomes {ra, dec}
 * in degrees, ShutterOffset becomes {spatial, dispersion}, and SiafEntry becomes {name}. These are
 * the shapes that AbstractDeserializer's deserializers read back. An IOException does not
 * propagate: it is printed and reported as a false return.
 */
package edu.belsavel.libmpt.io;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;

import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.siaf.SiafEntry;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The classes needed to convert a PlannerSpecification to an output stream are generic between missions.
 * All assumptions are handled in the subclasses.
 */
public abstract class AbstractSerializer<T> {

    private final T fSpec;

    public AbstractSerializer(T iSpec) {
        fSpec = iSpec;
    }

    protected boolean writeSpecification(OutputStream output) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new Jdk8Module());

        // This hook runs before the custom serializers are registered and does nothing by default.
        configureMapper(mapper);

        // The override only calls the base setupModule, so this behaves like a plain SimpleModule.
        SimpleModule newModule = new SimpleModule() {

            @Override
            public void setupModule(com.fasterxml.jackson.databind.Module.SetupContext context) {

                super.setupModule(context);
            }
        };
        // addSerializer without a class argument uses the type each serializer passed to its
        // StdSerializer constructor.
        newModule.addSerializer(new AngleSerializer());
        // Registered for the ShutterOffset interface, so it also covers the classes that implement
        // it.
        newModule.addSerializer(new OffsetSerializer());
        newModule.addSerializer(new CoordsSerializer());
        newModule.addSerializer(new SiafEntrySerializer());

        mapper.registerModule(newModule);

        try {
            mapper.writeValue(output, fSpec);
        } catch (IOException ioe) {
            // The stack trace is printed, and the caller only sees false. Output that was already
            // written to the stream stays there.
            ioe.printStackTrace();
            return false;
        }

        return true;
    }

    protected void configureMapper(ObjectMapper mapper) {
    }

    static class AngleSerializer extends StdSerializer<Angle> {

        AngleSerializer() {
            super(Angle.class);
        }

        @Override
        public void serialize(Angle iValue, JsonGenerator generator, SerializerProvider iProvider) throws IOException {
            // Only the degree value is written, which AngleDeserializer reads back with
            // Angle.degrees.
            generator.writeNumber(iValue.inDegrees());
        }

    }

    static class SiafEntrySerializer extends StdSerializer<SiafEntry> {

        SiafEntrySerializer() {
            super(SiafEntry.class);
        }

        @Override
        public void serialize(SiafEntry iValue, JsonGenerator generator, SerializerProvider iProvider) throws IOException {
            generator.writeStartObject();
            // Only the aperture name is written. On reading, the entry is looked up by this name.
            generator.writeStringField("name", iValue.AperName);
            generator.writeEndObject();
        }

    }

    static class CoordsSerializer extends StdSerializer<Coords> {

        CoordsSerializer() {
            super(Coords.class);
        }

        @Override
        public void serialize(Coords iValue, JsonGenerator generator, SerializerProvider iProvider) throws IOException {
            generator.writeStartObject();
            generator.writeNumberField("ra", iValue.ra().inDegrees());
            generator.writeNumberField("dec", iValue.dec().inDegrees());
            generator.writeEndObject();
        }

    }

    static class OffsetSerializer extends StdSerializer<InstrumentModel.ShutterOffset> {

        OffsetSerializer() {
            super(InstrumentModel.ShutterOffset.class);
        }

        @Override
        public void serialize(InstrumentModel.ShutterOffset iValue, JsonGenerator generator, SerializerProvider iProvider) throws IOException {
            generator.writeStartObject();
            // Field order does not matter on reading, since OffsetMixin binds these values by
            // property name.
            generator.writeNumberField("spatial", iValue.getSpatialOffset());
            generator.writeNumberField("dispersion", iValue.getDispersionOffset());
            generator.writeEndObject();
        }

    }

}
