/**
 * Declares the utilities module, its dependencies and the packages it exports.
 */
module edu.belsavel.utilities {
    // Transitive, because the exported APIs use Swing types.
    requires transitive java.desktop;
    requires java.logging;
    requires com.google.common;

    exports edu.belsavel.utilities;
    exports edu.belsavel.utilities.csv;
    exports edu.belsavel.utilities.io;
    exports edu.belsavel.utilities.view;
    exports edu.belsavel.utilities.diagnostics;
    exports edu.belsavel.utilities.progress;
    exports edu.belsavel.utilities.jdombinding;
    exports gov.nasa.gsfc.util;
}
