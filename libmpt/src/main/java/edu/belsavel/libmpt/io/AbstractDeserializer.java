/*
 * Reads a planner specification from JSON with one Jackson ObjectMapper built in the constructor.
 * That mapper maps the abstract grating filter, slitlet, sweet spot and shutter offset types to
 * concrete classes chosen by the subclass, and uses mixins to add constructor annotations to the
 * specification classes. readSpecification parses the stream into a tree, rewrites legacy pointing
 * fields, writes the tree back to a string and binds that string to the requested class. Custom
 * deserializers read plain numbers as Angles in degrees, ra/dec objects as Coords, and SIAF names
 * as entries looked up through JwstPrdManager.
 */
package edu.belsavel.libmpt.io;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;

import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.MaskSpecification;
import edu.belsavel.libmpt.planner.specification.MaskingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.libmpt.planner.specification.SearchGridSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.libmpt.planner.specification.SlitSearchSpecification;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;
import edu.belsavel.libmpt.planner.specification.WavelengthRangeSpecification;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.siaf.SiafEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The classes needed to convert an input stream to a PlannerSpecification are generic between missions.
 * All assumptions are handled in the subclasses.
 */
public abstract class AbstractDeserializer<T, GF extends GratingFilter, Slit extends MsaSlitlet, Sweet extends MsaSweetSpot> {

    /**
     * Built and configured once in the constructor, then used by convert for the tree pass and by
     * readSpecification for binding.
     */
    private final ObjectMapper mapper;

    /**
     * Not read until readSpecification, where readTree consumes it.
     */
    private final InputStream fInput;

    /**
     * Each class argument picks the concrete type that Jackson builds wherever the matching
     * abstract type is declared. iConcreteOffset is used twice: it gets OffsetMixin and also backs
     * the ShutterOffset deserializer.
     */
    public AbstractDeserializer(InputStream input, Class<? extends InstrumentModel.ShutterOffset> iConcreteOffset, Class<GF> iConcreteGratingFilter, Class<Slit> iConcreteSlit, Class<Sweet> iConcreteSweetspot) {
        fInput = input;
        mapper = new ObjectMapper();

        // Mixins are added in setupModule, which Jackson calls during registerModule, so they
        // reach the mapper's configuration along with this module's deserializers.
        final SimpleModule newModule = new SimpleModule() {

            @Override
            public void setupModule(com.fasterxml.jackson.databind.Module.SetupContext context) {

                // Must run first: the base setupModule installs the deserializers added through
                // addDeserializer below, and without it none of them would take effect.
                super.setupModule(context);
                context.setMixInAnnotations(PlannerSpecification.class, PlannerSpecificationMixin.class);
                // The mixin goes on the concrete offset class and not on the interface, because
                // the concrete class is the one whose constructor Jackson calls.
                context.setMixInAnnotations(iConcreteOffset, OffsetMixin.class);
                context.setMixInAnnotations(GratingSpecification.class, GratingMixin.class);
                context.setMixInAnnotations(SlitletSpecification.class, SlitMixin.class);
                context.setMixInAnnotations(CandidateSpecification.class, CandidateMixin.class);
                context.setMixInAnnotations(SearchParametersSpecification.class, SearchMixin.class);
                context.setMixInAnnotations(SearchGridSpecification.class, SearchGridMixin.class);
                context.setMixInAnnotations(SlitSearchSpecification.class, SlitSearchMixin.class);
                context.setMixInAnnotations(PointingSpecification.class, PointingMixin.class);
                context.setMixInAnnotations(MaskingSpecification.class, MaskingMixin.class);
                context.setMixInAnnotations(MaskSpecification.class, MaskMixin.class);
                context.setMixInAnnotations(WavelengthRangeSpecification.class, WavelengthRangeMixin.class);
            }

        };

        // Each abstract declared type is redirected to the concrete class passed to the
        // constructor.
        newModule.addDeserializer(GratingFilter.class, new ConcreteTypeDeserializer<>(iConcreteGratingFilter));
        newModule.addDeserializer(MsaSlitlet.class, new ConcreteTypeDeserializer<>(iConcreteSlit));
        newModule.addDeserializer(MsaSweetSpot.class, new ConcreteTypeDeserializer<>(iConcreteSweetspot));
        newModule.addDeserializer(InstrumentModel.ShutterOffset.class, new ConcreteTypeDeserializer<>(iConcreteOffset));
        newModule.addDeserializer(Angle.class, new AngleDeserializer());
        newModule.addDeserializer(Coords.class, new CoordsDeserializer());
        newModule.addDeserializer(SiafEntry.class, new SiafEntryDeserializer());
        newModule.addDeserializer(SlitSearchSpecification.SlitSourcePair.class, new SlitSourceDeserializer());
        // Registration comes after all addDeserializer calls, since the module's contents are
        // copied into the mapper when it is registered.
        mapper.registerModule(newModule);

        // Runs after module registration. A subclass that overrides this without calling super
        // loses the unknown-property setting below.
        configureMapper(mapper);
    }

    protected void configureMapper(ObjectMapper mapper) {
        // Properties that no class or mixin maps, such as mosFsMode, which is only read during
        // conversion and stays in the tree, are skipped instead of aborting the read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * The tree rewrite in convert always runs before binding, so the target class only ever sees
     * current field names.
     */
    protected T readSpecification(Class<T> plannerSpecClass) throws IOException {
        return mapper.readValue(convert(fInput), plannerSpecClass);
    }

    /**
     * Read the input stream to a tree, apply all conversions, then write the result to a string to begin real deserialization
     *
     * @param input The stream to read from
     * @return The converted input, to be used to infer the correct specification subtype
     */
    private String convert(InputStream input) throws IOException {

        // The whole document is parsed into a mutable tree so that fields can be added or renamed
        // before typed binding.
        JsonNode jnode = mapper.readTree(input);
        convertPointingMode(jnode);
        convertPartiallyCompletedSources(jnode);
        // Writing the edited tree back to a string lets readValue bind it through the normal path,
        // with mixins and custom deserializers applied.
        return mapper.writeValueAsString(jnode);

    }

    /**
     * Infer the value for pointingMode based on the value of the "mosFsMode" boolean. This is only done if
     * "pointingSpecification" exists in the input stream, but "pointingMode" does not.
     */
    private void convertPointingMode(JsonNode jnode) {
        // findPath searches the whole tree depth-first and returns the first match, or a
        // MissingNode. A present pointingSpecification must be a JSON object, or the ObjectNode
        // cast below throws ClassCastException.
        JsonNode pointingNode = jnode.findPath("pointingSpecification");
        if (!pointingNode.isMissingNode() && !pointingNode.isNull()) {
            JsonNode pointingmodeNode = pointingNode.findPath("pointingMode");
            if (pointingmodeNode.isMissingNode()) {
                ObjectNode pointing = (ObjectNode)pointingNode;
                // mosFsMode is looked up anywhere in the document, and a missing or non-boolean
                // value counts as false. For example,
                // {"mosFsMode":true,"pointingSpecification":{}} gains "pointingMode":"MOS_FS",
                // while {"pointingSpecification":{}} gains "GRID_SEARCH". An existing pointingMode
                // is never overwritten.
                if (jnode.findPath("mosFsMode").asBoolean(false)) {
                    pointing.put("pointingMode", "MOS_FS");
                } else {
                    pointing.put("pointingMode", "GRID_SEARCH");
                }
            }
        }
    }

    /** Renames the legacy pointing fields to their current names */
    private void convertPartiallyCompletedSources(JsonNode jnode) {
        JsonNode pointingNode = jnode.findPath("pointingSpecification");
        if (!pointingNode.isMissingNode() &&!pointingNode.isNull()) {
            ObjectNode pointing = (ObjectNode)pointingNode;
            // get returns null when the field is absent, so documents that already use the new
            // names pass through unchanged.
            if (pointing.get("partiallyCompletedSources") != null) {
                // The old field is copied under its new name and then removed. If both names are
                // present, put overwrites the new one with the old value. booleanValue yields
                // false for a non-boolean node.
                pointing.put("partiallyCompletedPrimaries", pointing.get("partiallyCompletedSources").booleanValue());
                pointing.remove("partiallyCompletedSources");
            }
            if (pointing.get("minimumDitherPoints") != null) {
                // intValue yields 0 for a non-numeric node. For example, {"minimumDitherPoints":3}
                // becomes {"minPrimaryDitherPoints":3}.
                pointing.put("minPrimaryDitherPoints", pointing.get("minimumDitherPoints").intValue());
                pointing.remove("minimumDitherPoints");
            }
        }
    }

    /**
     * Deserializes a value of an abstract type as the given concrete type
     *
     * @param <C> The class of class object to deserialize
     */
    protected static class ConcreteTypeDeserializer<C> extends StdDeserializer<C> {

        /**
         * Must be a class other than the abstract type this deserializer is registered for, or the
         * readValue below would call back into this deserializer.
         */
        private final Class<C> fConcreteType;

        ConcreteTypeDeserializer(Class<C> iConcreteType) {
            super(iConcreteType);
            fConcreteType = iConcreteType;
        }

        @Override
        public C deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
            // The parser's codec is the ObjectMapper that created it, so the concrete type is
            // bound with the same modules and mixins.
            ObjectMapper mapper = (ObjectMapper)jsonParser.getCodec();
            return mapper.readValue(jsonParser, fConcreteType);
        }

    }

    protected static class AngleDeserializer extends StdDeserializer<Angle> {

        AngleDeserializer() {
            super(Angle.class);
        }

        @Override
        public Angle deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
            ObjectMapper mapper = (ObjectMapper)jsonParser.getCodec();
            // The JSON value is a bare number in degrees, the same form that AngleSerializer
            // writes.
            return Angle.degrees(mapper.readValue(jsonParser, Double.class));
        }

    }

    protected static class SiafEntryDeserializer extends StdDeserializer<SiafEntry> {

        SiafEntryDeserializer() {
            super(SiafEntry.class);
        }

        @Override
        public SiafEntry deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Only the object's name field is used. A missing name makes get return null, and the
            // textValue call then throws NullPointerException.
            final JsonNode root = jsonParser.getCodec().readTree(jsonParser);
            final String name = root.get("name").textValue();
            // The entry comes from the SIAF held by the JwstPrdManager singleton, not from the
            // JSON.
            return JwstPrdManager.getInstance().getSiaf().getByName(name);
        }

    }

    protected static class CoordsDeserializer extends StdDeserializer<Coords> {

        CoordsDeserializer() {
            super(Coords.class);
        }

        @Override
        public Coords deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            final JsonNode root = jsonParser.getCodec().readTree(jsonParser);
            // Expects {"ra":..,"dec":..} in degrees, the same shape CoordsSerializer writes.
            // asDouble gives 0.0 for non-numeric values, and a missing field throws
            // NullPointerException.
            final double ra = root.get("ra").asDouble();
            final double dec = root.get("dec").asDouble();
            return new Coords(Angle.degrees(ra), Angle.degrees(dec));
        }

    }

    protected static class SlitSourceDeserializer extends StdDeserializer<SlitSearchSpecification.SlitSourcePair> {

        SlitSourceDeserializer() {
            super(SlitSearchSpecification.SlitSourcePair.class);
        }

        @Override
        public SlitSearchSpecification.SlitSourcePair deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            final JsonNode root = jsonParser.getCodec().readTree(jsonParser);
            // ra and dec are read from the nested coords object, for example
            // {"sourceId":7,"coords":{"ra":10.5,"dec":-2.0},"slit":"S200A1"}.
            final double ra = root.get("coords").get("ra").asDouble();
            final double dec = root.get("coords").get("dec").asDouble();
            // asInt gives 0 for a non-numeric sourceId, and the result is boxed into the Integer
            // the pair constructor takes.
            final Integer id = root.get("sourceId").asInt();
            final String slit = root.get("slit").asText();
            return new SlitSearchSpecification.SlitSourcePair(id, new Coords(Angle.degrees(ra), Angle.degrees(dec)), slit);
        }

    }

    /**
     * The mixins supply Jackson annotations for the specification classes, so these can be constructed from Json.
     */
    protected abstract static class PlannerSpecificationMixin {

        /**
         * Keeps Jackson from binding any theta property through this setter. The class is abstract
         * so it can declare the method signature without a body.
         */
        @JsonIgnore
        abstract public void setTheta(Angle iTheta);

    }

    protected static class GratingMixin {
        GratingMixin(
                @JsonProperty("allowContamination") boolean iAllowContamination,
                @JsonProperty("gratings") List<GratingFilter> iGratings,
                @JsonProperty("multiplexLimit") Integer iLimit) {

        }
    }

    protected static class SlitMixin {
        /**
         * Both parameters are declared as abstract types and resolve through the
         * ConcreteTypeDeserializer registrations.
         */
        public SlitMixin(
                @JsonProperty("slitlet") MsaSlitlet iSlitlet,
                @JsonProperty("sweetSpot") MsaSweetSpot iSweetSpot) {
        }
    }

    protected static class CandidateMixin {
        public CandidateMixin(
                @JsonProperty("catalog") String iCatalog,
                @JsonProperty("primaries") String iPrimaryCandidates,
                @JsonProperty("fillers") String iFillerCandidates,
                @JsonProperty("slitSources") String iSlitSources) {
        }
    }

    protected static class SearchMixin {
        SearchMixin(
                @JsonProperty("useWeights") boolean iUseTargetWeights,
                @JsonProperty("enableMonteCarlo") boolean iEnableMonteCarlo,
                @JsonProperty("monteCarloShuffles") Integer iMonteCarloSteps,
                @JsonProperty("spectralOverlapThreshold") Double iSpectralOverlapThreshold,
                @JsonProperty("spectralOverlapShutterOffsetMap") MsaShutterOffsetMap iOverlapMap,
                @JsonProperty("numberOfConfigurations") Integer iNumberOfMasks,
                @JsonProperty("ignoreStuckOpen") boolean iIgnoreStuckOpen,
                @JsonProperty("allowMultiSourceShutters") boolean iAllowMultiSourceShutters) {
        }

    }

    protected static class PointingMixin {
        /**
         * pointingMode, partiallyCompletedPrimaries and minPrimaryDitherPoints are the names that
         * convert supplies or renames to, so legacy input reaches these parameters. Offsets and
         * pointings go through the offset and Coords deserializers.
         */
        PointingMixin(
                @JsonProperty("pointingMode") PointingSpecification.PointingMode iPointingMode,
                @JsonProperty("numberOfNods") int iNumberOfNods,
                @JsonProperty("shouldNod") boolean iShouldNod,
                @JsonProperty("ditherType") PointingSpecification.DitherType iDitherType,
                @JsonProperty("fixedDitherOffsets") List<InstrumentModel.ShutterOffset> fixedDitherOffsets,
                @JsonProperty("fixedPointings") List<Coords> fixedPointings,
                @JsonProperty("partiallyCompletedPrimaries") boolean iPartiallyCompletedPrimaries,
                @JsonProperty("minPrimaryDitherPoints") Integer iMinPrimaryDitherPoints,
                @JsonProperty("partiallyCompletedFillers") boolean iPartiallyCompletedFillers,
                @JsonProperty("minFillerDitherPoints") Integer iMinFillerDitherPoints) {
        }
    }

    protected static class MaskingMixin {
        MaskingMixin(
                @JsonProperty("noGapPrimary") boolean iPrimaryGap,
                @JsonProperty("noRedCutoffPrimary") boolean iPrimaryRedCutoff,
                @JsonProperty("noBlueCutoffPrimary") boolean iPrimaryBlueCutoff,
                @JsonProperty("noGapFiller") boolean iFillerGap,
                @JsonProperty("noRedCutoffFiller") boolean iFillerRedCutoff,
                @JsonProperty("noBlueCutoffFiller") boolean iFillerBlueCutoff) {
        }
    }

    protected static class WavelengthRangeMixin {
        WavelengthRangeMixin(
                @JsonProperty("primaryRange1") boolean iPrimaryRange1,
                @JsonProperty("primaryRange2") boolean iPrimaryRange2,
                @JsonProperty("primaryRange3") boolean iPrimaryRange3,
                @JsonProperty("primaryRange4") boolean iPrimaryRange4,
                @JsonProperty("primaryRange5") boolean iPrimaryRange5,
                @JsonProperty("fillerRange1") boolean iFillerRange1,
                @JsonProperty("fillerRange2") boolean iFillerRange2,
                @JsonProperty("fillerRange3") boolean iFillerRange3,
                @JsonProperty("fillerRange4") boolean iFillerRange4,
                @JsonProperty("fillerRange5") boolean iFillerRange5) {
        }
    }

    protected static class MaskMixin {
        MaskMixin(
                @JsonProperty("name") String iName,
                @JsonProperty("mask") String iMask) {
        }
    }

    protected static class OffsetMixin {
        /**
         * Attached to the concrete offset class. Its property names match the dispersion and
         * spatial fields that OffsetSerializer writes.
         */
        OffsetMixin(
                @JsonProperty("dispersion") int iDispersion,
                @JsonProperty("spatial") int iSpatial) {}
    }

    protected static class SearchGridMixin {
        /**
         * searchAreaCenter is read through CoordsDeserializer.
         */
        SearchGridMixin(
                @JsonProperty("searchStepSize") Double iSearchStepSize,
                @JsonProperty("searchAreaCenter") Coords iSearchAreaCenter,
                @JsonProperty("searchAreaHeight") Double iSearchAreaHeight,
                @JsonProperty("searchAreaWidth") Double iSearchAreaWidth) {
        }
    }

    protected static class SlitSearchMixin {
        /**
         * Each list element is built by SlitSourceDeserializer.
         */
        SlitSearchMixin(
                @JsonProperty("slitSourcePairs") List<SlitSearchSpecification.SlitSourcePair> iSlitSourcePairs) {
        }
    }

}
