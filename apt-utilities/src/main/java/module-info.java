/**
 * Exports the PRD, tracking, utility and version-compatibility packages; readers also get
 * java.desktop and java.xml transitively.
 */
module edu.belsavel.apt.utilities {
    requires transitive java.desktop;
    requires transitive java.xml;
    requires edu.belsavel.CoSI;
    requires edu.belsavel.utilities;

    exports edu.belsavel.apt.utilities;
    exports edu.belsavel.apt.utilities.compatibility;
    exports edu.belsavel.apt.tracking;
    exports edu.belsavel.apt.prd;
}
