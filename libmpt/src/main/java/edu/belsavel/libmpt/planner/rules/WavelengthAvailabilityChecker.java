package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.planner.Request;

/**
 * Tells whether a shutter can record a request's wavelength range. The flag is true for the
 * strict check of the main search and false for the secondary fill.
 */
@FunctionalInterface
public interface WavelengthAvailabilityChecker {

    boolean apply(InstrumentModel.ShutterIndex index, Request request, boolean strict);
}
