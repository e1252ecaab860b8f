/**
 * Open, so that the PRD data under /prd/ (resource packages such as prd.timing_modelXML) can be
 * read by PrdPackage and Cosi can run the private constraint methods of edu.belsavel.jwst.prd.
 */
open module edu.belsavel.jwst.prd {
    requires transitive edu.belsavel.siaf;
    requires transitive edu.belsavel.apt.utilities;
    requires edu.belsavel.CoSI;
    requires edu.belsavel.utilities;
    requires com.google.common;
    requires com.fasterxml.jackson.databind;
    requires nom.tam.fits;
    requires java.xml;
    requires java.desktop;
    requires java.logging;

    exports edu.belsavel.jwst.prd;
    exports edu.belsavel.jwst.prd.msa;
    exports edu.belsavel.jwst.prd.siaf;
}
