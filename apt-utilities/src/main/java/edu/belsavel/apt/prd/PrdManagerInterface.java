package edu.belsavel.apt.prd;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Locates the PRD (see PrdPackage for the path rules). A PRD manager implements this interface;
 * it has static methods only.
 */
public interface PrdManagerInterface {

    /**
     * Opens the PRD: the zip named by the system property, else by the environment variable,
     * else the class path under pathPrefix, read through the calling class.
     */
    static PrdPackage initializePrd(String property, String envVar, String pathPrefix, String versionProperty) {
        Optional<Path> override = prdOverridePath(property, envVar);
        if (override.isPresent()) {
            return PrdPackage.fromZip(override.get(), versionProperty);
        }
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        return PrdPackage.fromClassPath(caller, pathPrefix, versionProperty);
    }

    /**
     * The override PRD zip named by the system property, else by the environment variable; empty
     * when neither is set.
     */
    static Optional<Path> prdOverridePath(String property, String envVar) {
        String value = System.getProperty(property);
        if (value == null || value.isBlank()) {
            value = System.getenv(envVar);
        }
        return value == null || value.isBlank() ? Optional.empty() : Optional.of(Path.of(value));
    }
}
