/**
 * Exports the angle, coordinate, SIAF and XML packages, passing Jama, AWT and XML on to users.
 */
module edu.belsavel.siaf {
    requires transitive jama;
    requires transitive java.desktop;
    requires transitive java.xml;

    exports edu.belsavel.util;
    exports edu.belsavel.util.angle;
    exports edu.belsavel.util.coords;
    exports edu.belsavel.util.siaf;
}
