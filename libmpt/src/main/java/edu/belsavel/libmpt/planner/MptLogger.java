/*
 * Holds one shared java.util.logging Logger, named for the package root.
 */
package edu.belsavel.libmpt.planner;

import java.util.logging.Logger;

/**
 * The planner's log.
 */
public final class MptLogger {

    public static final Logger logger = Logger.getLogger("edu.belsavel.libmpt");

    private MptLogger() {
    }
}
