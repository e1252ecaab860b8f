package edu.belsavel.libmpt.model;

import edu.belsavel.jwst.prd.msa.MsaPrdResources;
import edu.belsavel.jwst.prd.msa.MsaShutterMapFactory;
import edu.belsavel.libmpt.configuration.Configuration;

import java.util.function.Function;
import java.util.stream.Stream;

public class NirSpecMsaShutterMapFactory implements MsaShutterMapFactory<Configuration> {
    @Override
    public <T extends ShutterPosition> Configuration create(Stream<T> stream, Function<T, MsaPrdResources.OperabilityShutterState> function, String version) {
        // Returns null for any input, so callers get no configuration from this factory.
        return null;
    }

    public <T> Stream<T> mapAllLocations(LocationTransform<T> locationTransform) {
        return null;
    }

    @Override
    public Configuration allClosedConfiguration() {
        return null;
    }

    /**
     * False for every version, so no version counts as all-closed here.
     */
    public boolean isAllClosedVersion(String version) {
        return false;
    }
}
