package edu.belsavel.jwst.prd.msa;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Builds the caller's shutter configuration type S from per-shutter operability states, so this
 * package needs no knowledge of that type.
 */
public interface MsaShutterMapFactory<S> {

    /**
     * A shutter addressed by 1-based quadrant, dispersion and spatial indices within the quadrant.
     */
    interface ShutterPosition {
        int quadrant();
        int quadrantDispersion();
        int quadrantSpatial();
    }

    /**
     * Turns a 1-based (quadrant, dispersion, spatial) location into a T.
     */
    @FunctionalInterface
    interface LocationTransform<T> {
        T apply(int quadrant, int dispersion, int spatial);
    }

    /**
     * A full configuration named by version, where each position in the stream takes the state
     * the function gives it and every other shutter keeps its default.
     */
    <T extends ShutterPosition> S create(Stream<T> positions, Function<T, MsaPrdResources.OperabilityShutterState> state, String version);

    /**
     * The transform applied to every shutter location of all four quadrants.
     */
    <T> Stream<T> mapAllLocations(LocationTransform<T> transform);

    S allClosedConfiguration();

    boolean isAllClosedVersion(String version);
}
