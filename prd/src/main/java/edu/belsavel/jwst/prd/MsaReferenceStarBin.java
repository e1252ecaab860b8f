package edu.belsavel.jwst.prd;

import org.w3c.dom.Element;

/**
 * One MSA target-acquisition reference-star bin of msa_planning_parametersXML/msa_planning_parameters.xml:
 * a {@code <MSATA_refstar_bin min_mag="" max_mag="" num_stars=""/>} element, the number of
 * reference stars wanted with magnitudes from min_mag to max_mag.
 */
public class MsaReferenceStarBin {

    public final double minMagnitude;
    public final double maxMagnitude;
    public final int numStars;

    MsaReferenceStarBin(Element element) {
        minMagnitude = Double.parseDouble(element.getAttribute("min_mag"));
        maxMagnitude = Double.parseDouble(element.getAttribute("max_mag"));
        numStars = Integer.parseInt(element.getAttribute("num_stars"));
    }
}
