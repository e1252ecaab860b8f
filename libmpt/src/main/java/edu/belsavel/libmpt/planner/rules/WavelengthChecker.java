package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.libmpt.planner.Request;

import java.util.function.BiFunction;

/**
 * Tells whether a request's wavelengths are compatible with the selected gratings and filters.
 * The flag is true for primaries and false for fillers.
 */
@FunctionalInterface
public interface WavelengthChecker extends BiFunction<Request, Boolean, Boolean> {
}
