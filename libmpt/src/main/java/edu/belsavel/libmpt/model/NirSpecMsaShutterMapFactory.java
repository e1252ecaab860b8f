/*
 * Builds NIRSpec shutter configurations, each sized to the full shutter count. create starts a
 * fresh configuration for the given version and records a stuck state for each streamed position
 * whose operability state is not DEFAULT. mapAllLocations passes every shutter's quadrant
 * coordinates through a caller's transform. allClosedConfiguration and isAllClosedVersion work
 * with the all-closed configuration and its version number.
 */
package edu.belsavel.libmpt.model;

import edu.belsavel.jwst.prd.msa.MsaPrdResources;
import edu.belsavel.jwst.prd.msa.MsaShutterMapFactory;
import edu.belsavel.libmpt.configuration.ArrayConfiguration;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ShutterConfiguration;
import edu.belsavel.libmpt.configuration.ShutterState;

import java.util.function.Function;
import java.util.stream.Stream;

public class NirSpecMsaShutterMapFactory implements MsaShutterMapFactory<Configuration> {
    @Override
    public <T extends ShutterPosition> Configuration create(Stream<T> stream, Function<T, MsaPrdResources.OperabilityShutterState> function, String version) {
        ArrayConfiguration configuration = new ArrayConfiguration(version, NirSpecShutterIndex.COUNT);
        configuration.setCustomConfiguration(false);
        stream.forEach(position -> {
            MsaPrdResources.OperabilityShutterState state = function.apply(position);
            // DEFAULT positions are skipped, so their shutters keep the state the new
            // configuration starts with.
            if (state != MsaPrdResources.OperabilityShutterState.DEFAULT) {
                // Any non-default state other than STUCK_OPEN is recorded as STUCK_CLOSED.
                configuration.setShutterState(NirSpecShutterIndex.of(position.quadrant(), position.quadrantDispersion(), position.quadrantSpatial()),
                        state == MsaPrdResources.OperabilityShutterState.STUCK_OPEN ? ShutterState.STUCK_OPEN : ShutterState.STUCK_CLOSED);
            }
        });
        return configuration;
    }

    public <T> Stream<T> mapAllLocations(LocationTransform<T> locationTransform) {
        // Shutters come in index order, with spatial innermost, so the stream has one element for
        // each shutter.
        return NirSpecShutterIndex.all().map(i -> locationTransform.apply(i.quadrant(), i.quadrantDispersion(), i.quadrantSpatial()));
    }

    @Override
    public Configuration allClosedConfiguration() {
        return new ArrayConfiguration(ShutterConfiguration.ALL_CLOSED, NirSpecShutterIndex.COUNT);
    }

    public boolean isAllClosedVersion(String version) {
        return ShutterConfiguration.ALL_CLOSED_VERSION_NUMBER.equals(version);
    }
}
