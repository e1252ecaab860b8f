package edu.belsavel.jwst.prd;

import edu.belsavel.util.XmlReadSupport;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The MSA planning parameters of msa_planning_parametersXML/msa_planning_parameters.xml. Each field
 * is read from the child element of its own name; the reference wavelengths are in micrometres.
 * The reference-star bins are the MSATA_refstar_bin elements.
 */
class MsaPlanningParameters extends XmlReadSupport {

    final double F070LP_ref_wavel;
    final double F100LP_ref_wavel;
    final double F170LP_ref_wavel;
    final double F290LP_ref_wavel;
    final double CLEAR_ref_wavel;
    final double F110W_ref_wavel;
    final double F140X_ref_wavel;
    final double spectral_overlap_thresh;
    final double avg_plate_scale;
    final double margin_tightly_constr;
    final double margin_constr;
    final double margin_midpoint;
    final double margin_unconstr;
    final int prism_disp_sep;
    final int min_sep_gratings;
    final int MSATA_refstar_window_disp;
    final int MSATA_refstar_window_xdisp;
    final List<MsaReferenceStarBin> msaReferenceStarBins;

    MsaPlanningParameters(Element root) {
        F070LP_ref_wavel = getDoubleValue(root, "F070LP_ref_wavel");
        F100LP_ref_wavel = getDoubleValue(root, "F100LP_ref_wavel");
        F170LP_ref_wavel = getDoubleValue(root, "F170LP_ref_wavel");
        F290LP_ref_wavel = getDoubleValue(root, "F290LP_ref_wavel");
        CLEAR_ref_wavel = getDoubleValue(root, "CLEAR_ref_wavel");
        F110W_ref_wavel = getDoubleValue(root, "F110W_ref_wavel");
        F140X_ref_wavel = getDoubleValue(root, "F140X_ref_wavel");
        spectral_overlap_thresh = getDoubleValue(root, "spectral_overlap_thresh");
        avg_plate_scale = getDoubleValue(root, "avg_plate_scale");
        margin_tightly_constr = getDoubleValue(root, "margin_tightly_constr");
        margin_constr = getDoubleValue(root, "margin_constr");
        margin_midpoint = getDoubleValue(root, "margin_midpoint");
        margin_unconstr = getDoubleValue(root, "margin_unconstr");
        prism_disp_sep = getIntValue(root, "prism_disp_sep");
        min_sep_gratings = getIntValue(root, "min_sep_gratings");
        MSATA_refstar_window_disp = getIntValue(root, "MSATA_refstar_window_disp");
        MSATA_refstar_window_xdisp = getIntValue(root, "MSATA_refstar_window_xdisp");
        NodeList bins = root.getElementsByTagName("MSATA_refstar_bin");
        msaReferenceStarBins = IntStream.range(0, bins.getLength())
                .mapToObj(i -> new MsaReferenceStarBin((Element) bins.item(i)))
                .collect(Collectors.toUnmodifiableList());
    }
}
