/*
 * Builds the MSA shutter state for one PRD version by trying three operability formats in turn: a
 * JSON file, then a set of three MSL files, then an XML file. Each loader turns its source into a
 * stream of Operability records, each holding one shutter's quadrant, dispersion and spatial index
 * and its state, and returns null when its source is unavailable so the next format is tried. The
 * first non-null stream goes to the shutter map factory along with the shutter geometry file. A
 * static three-thread executor and a static Jackson mapper with a custom deserializer are shared
 * by every instance.
 */
package edu.belsavel.jwst.prd.msa;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.base.Preconditions;

import edu.belsavel.util.XmlReadSupport;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("UnstableApiUsage")
public class MsaPrdResources<Shutters> {
    /**
     * Static, so all instances share these three threads; only the MSL loader uses them, to look
     * up its three files at the same time.
     */
    private final static ExecutorService EXECUTORS = Executors.newFixedThreadPool(3);
    private final MsaShutterMapFactory<Shutters> factory;
    private final MsaResourceResolver fResolver;
    /**
     * One shutter's position within a quadrant plus its operability; all three loaders produce
     * these, and the factory reads only scienceOperability to build its map.
     */
    private record Operability(int quadrant, int quadrantDispersion, int quadrantSpatial,
                               OperabilityShutterState scienceOperability) implements MsaShutterMapFactory.ShutterPosition {
    }

    private static class OperabilityDeserializer extends StdDeserializer<Operability> {

        public OperabilityDeserializer() {
            this(null);
        }

        public OperabilityDeserializer(Class<?> vc) {
            super(vc);
        }

        @Override
        public Operability deserialize(JsonParser jp, DeserializationContext ctxt) {
            ObjectCodec codec = jp.getCodec();

            try {
                JsonNode operability = codec.readTree(jp);

                var quadrant = operability.get("Q").asInt();
                var quadrantDispersion = operability.get("x").asInt();
                var quadrantSpatial = operability.get("y").asInt();
                var shutterState = jsonStateToShutterState(operability.get("state").asText());

                return new Operability(quadrant, quadrantDispersion, quadrantSpatial, shutterState);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Registering the deserializer once in the static initializer lets every treeToValue call for
     * Operability go through OperabilityDeserializer.
     */
    private static final ObjectMapper sOperabilityObjectMapper;
    static {
        sOperabilityObjectMapper = new ObjectMapper();

        SimpleModule module =
                new SimpleModule("OperabilityDeserializer", new Version(1, 0, 0, null, null, null));
        module.addDeserializer(Operability.class, new OperabilityDeserializer());

        sOperabilityObjectMapper.registerModule(module);
    }

    /**
     * DEFAULT covers every shutter that its source does not report as stuck open or stuck closed.
     */
    public enum OperabilityShutterState {
        STUCK_CLOSED,
        STUCK_OPEN,
        DEFAULT
    }

    MsaPrdResources(MsaShutterMapFactory<Shutters> factory, MsaResourceResolver resolver) {
        this.factory = factory;
        fResolver = resolver;
    }

    private MsaFile getGeometry(String prdVersion) {
        var stream = fResolver.get(MsaResourceResolver.MSA_MSA, prdVersion);
        return new MsaFile(stream);
    }

    /**
     * The order matters: JSON is preferred, MSL is tried only when JSON gives null, and XML is the
     * last resort. The XML step has no null check of its own.
     */
    MsaStatePrd<Shutters> getMsaState(String prdVersion) {
        Stream<Operability> operabilityStream = loadMsaStateJson(prdVersion);

        if (operabilityStream == null) {
            operabilityStream = loadMsaStateMsl(prdVersion);
        }

        if (operabilityStream == null) {
            var operabilityXml = XmlReadSupport.readXml(fResolver.get(MsaResourceResolver.MSA_XML, prdVersion), MsaResourceResolver.MSA_XML);
            operabilityStream = loadMsaStateXml(operabilityXml, prdVersion);
        }

        var geometry = getGeometry(prdVersion);
        // For JSON and XML, the streams convert each shutter lazily, so parse errors and bad
        // contrast values surface only while this stream is being consumed.
        var shutters = factory.create(operabilityStream, o -> o.scienceOperability, prdVersion);

        return new MsaStatePrd<>(shutters, geometry);
    }

    /**
     * Reads every shutter element's quadrant, row and column children as quadrant, dispersion and
     * spatial, and maps its contrast child to a state through getState.
     */
    private Stream<Operability> loadMsaStateXml(Element msaState, String prdVersion)  {
        MessageLogger.getInstance().writeDebug(this, "Loading XML format MSA State for version " + prdVersion);

        var nodes = msaState.getElementsByTagName("shutter");

        return IntStream.range(0, nodes.getLength()).mapToObj(i -> {
            assert nodes.item(i).hasChildNodes();
            var childNodes = nodes.item(i).getChildNodes();

            Integer quadrant = null;
            Integer dispersion = null;
            Integer spatial = null;
            Integer contrast = null;

            for (var j = 0; j < childNodes.getLength(); j++) {
                var n = childNodes.item(j);

                // Children that have no child nodes of their own, such as whitespace text between
                // elements, are skipped. Only the first child's value is read.
                if (n.hasChildNodes()) {
                    var name = n.getNodeName();
                    var value = n.getFirstChild().getNodeValue();

                    switch (name) {
                        case "quadrant" -> quadrant = Integer.valueOf(value);
                        case "row" -> dispersion = Integer.valueOf(value);
                        case "column" -> spatial = Integer.valueOf(value);
                        case "contrast" -> contrast = Integer.valueOf(value);
                        default -> {}
                    }
                }
            }

            assert quadrant != 0 && dispersion != 0 && spatial != 0 && contrast != 0;

            // If any of the four elements was absent, checkNotNull throws a NullPointerException
            // while the stream is consumed.
            return new Operability(
                    Preconditions.checkNotNull(quadrant),
                    Preconditions.checkNotNull(dispersion),
                    Preconditions.checkNotNull(spatial),
                    getState(Preconditions.checkNotNull(contrast))
            );
        });
    }

    /**
     * Returns null whenever any of the three files is absent or fails to load, so getMsaState
     * falls through to XML.
     */
    private Stream<Operability> loadMsaStateMsl(String prdVersion) {
        //
        // Attempt to load MSL files. They will not exist for some versions of PRD.
        //
        MessageLogger.getInstance().writeDebug(this, "Trying MSL format MSA State for version " + prdVersion);

        try {
             // If the files come back Optional.empty NullPointerExceptions will get thrown and caught by catch (NPE e)
             // Each found file is read, and its stream closed, in its own task, so a file missing
             // from the others leaves no stream open.
             Future<Optional<MslFile>> closedMslFileF =
                     EXECUTORS.submit(() -> fResolver.find(MsaResourceResolver.SHUTTERS_MSL, prdVersion).map(MslFile::new));
             Future<Optional<MslFile>> fieldStopMslFileF =
                     EXECUTORS.submit(() -> fResolver.find(MsaResourceResolver.FIELD_STOP_MSL, prdVersion).map(MslFile::new));
             Future<Optional<MslFile>> shortMaskMslFileF =
                     EXECUTORS.submit(() -> fResolver.find(MsaResourceResolver.SHORT_MASK_MSL, prdVersion).map(MslFile::new));

             // Each get() blocks until that lookup has finished. An absent file becomes null
             // through orElse, and checkNotNull then throws the NullPointerException caught below.
             var shutters = Preconditions.checkNotNull(closedMslFileF.get().orElse(null),
                     String.format("Could not load resource %s for version %s", MsaResourceResolver.SHUTTERS_MSL, prdVersion));
             var fieldStop = Preconditions.checkNotNull(fieldStopMslFileF.get().orElse(null),
                     String.format("Could not load resource %s for version %s", MsaResourceResolver.FIELD_STOP_MSL, prdVersion));
             var shortMask = Preconditions.checkNotNull(shortMaskMslFileF.get().orElse(null),
                     String.format("Could not load resource %s for version %s", MsaResourceResolver.SHORT_MASK_MSL, prdVersion));

             // All three files must have loaded, because each shutter's state is combined from all
             // three.
             if (!shutters.didLoad() || !fieldStop.didLoad() || !shortMask.didLoad()) {
                return null;
             }
             MessageLogger.getInstance().writeDebug(this, "Loading MSL format MSA State for version " + prdVersion);

             // The factory supplies each location's indices, and each location's state is combined
             // from the shutters, field stop and short mask files, in that order.
             return factory.mapAllLocations((quadrant, dispersion, spatial) ->
                     new Operability(quadrant, dispersion, spatial,
                             getMslShutterStatus(quadrant, dispersion, spatial, shutters, fieldStop, shortMask)));
        } catch(NullPointerException | InterruptedException | ExecutionException e) {
             MessageLogger.getInstance().writeDebug(this, "Failed to load MSL Files.");
             MessageLogger.getInstance().writeDebug(this, String.format("Exception %s", e));
        }
        return null;
    }

    private Stream<Operability> loadMsaStateJson(String prdVersion) {
        //
        // Attempt to load JSON file. It will not exist for some versions of PRD.
        //
        MessageLogger.getInstance().writeDebug(this, "Trying JSON format MSA State for version " + prdVersion);

        // The resolver returns null when the file is neither bundled, cached nor downloadable,
        // which sends getMsaState on to MSL.
        var operabilityStream = fResolver.get(MsaResourceResolver.MSA_JSON, prdVersion);
        if (operabilityStream == null) return null;

        MessageLogger.getInstance().writeDebug(this, "Loading JSON format MSA State for version " + prdVersion);

        var mapper = sOperabilityObjectMapper;

        try {
            // The whole file is parsed, and only the array under the msaoper key is streamed. If
            // that key is absent, Jackson's missing node has no elements, so this returns an empty
            // stream rather than null, and no fallback happens.
            return StreamSupport.stream(mapper.readTree(operabilityStream).at("/msaoper").spliterator(), false)
                    .map(node -> {
                        try {
                            return mapper.treeToValue(node, Operability.class);
                        } catch (JsonProcessingException e) {
                            throw new RuntimeException(e);
                        }
                    });
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The match is exact and case-sensitive. For example, "Open" or any other text gives DEFAULT.
     */
    private static OperabilityShutterState jsonStateToShutterState(String state) {
        return switch (state) {
            case "open" -> OperabilityShutterState.STUCK_OPEN;
            case "closed" -> OperabilityShutterState.STUCK_CLOSED;
            default ->  OperabilityShutterState.DEFAULT;
        };
    }

    /**
     * Worked cases: a contrast of 150 or 400 gives STUCK_OPEN, 7 gives STUCK_CLOSED, and 0, 16 or
     * 250 throw.
     */
    private OperabilityShutterState getState(int contrast) {
        //
        // XML-format operability files only give a contrast value per shutter.
        // Map that value to whether the shutter is stuck open or stuck closed;
        // any other value is rejected.
        //
        if ((contrast >= 100 && contrast <= 200) || contrast == 300 || contrast == 400 || contrast == 500) {
            return OperabilityShutterState.STUCK_OPEN;
        }

        if (contrast >= 1 && contrast <= 15) {
            return OperabilityShutterState.STUCK_CLOSED;
        }

        throw new IllegalArgumentException(contrast + " is illegal value for a shutter contrast.");
    }


    /**
     * Collapses the combined status from the MSL files to the three operability states. Any state
     * other than stuck closed or stuck open becomes DEFAULT.
     */
    private OperabilityShutterState getMslShutterStatus(int quadrant, int dispersion, int spatial, MslFile... sources) {
        var combinedStatus = MslFile.combinedShutterStatus(quadrant, dispersion, spatial, sources).getState();
        if (combinedStatus == OperabilityShutterState.STUCK_CLOSED) {
            return OperabilityShutterState.STUCK_CLOSED;
        } else if (combinedStatus == OperabilityShutterState.STUCK_OPEN) {
            return OperabilityShutterState.STUCK_OPEN;
        }

        return OperabilityShutterState.DEFAULT;
    }
}
