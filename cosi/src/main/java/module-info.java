/**
 * Declares the CoSI module; it needs Guava and exports both of its packages.
 */
module edu.belsavel.CoSI {
    requires com.google.common;

    exports edu.belsavel.CoSI;
    exports edu.belsavel.CoSI.collections;
}
