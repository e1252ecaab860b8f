/*
 * Serves MSA wavelength data per grating/filter combination by lazily loading one
 * MsaWavelengthTable for each combination and delegating lookups to it. Tables are cached in a
 * static map keyed only by the grating/filter string, so a table loaded through one instance's PRD
 * package is returned to every instance.
 */
package edu.belsavel.jwst.prd.msa;

import edu.belsavel.apt.prd.PrdPackage;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MsaWavelengthTables {

    private static final Map<String, MsaWavelengthTable> sMsaWavelengthTables = new HashMap<>(9);
    public static final float INVALID = -5.0f;
    private final PrdPackage fPackage;

    public MsaWavelengthTables(PrdPackage aPrdPackage) {
        fPackage = aPrdPackage;
    }

    // Public API
    public float[] getWavelengths(String gratingFilter, MsaShutterMapFactory.ShutterPosition location) {
        return getMsaWavelengthTable(gratingFilter).getWavelengths(location);
    }

    public float getMinWavelength(String gratingFilter) {
        return getMsaWavelengthTable(gratingFilter).getMinWavelength();
    }

    public float getMaxWavelength(String gratingFilter) {
        return getMsaWavelengthTable(gratingFilter).getMaxWavelength();
    }

    private MsaWavelengthTable getMsaWavelengthTable(String gratingFilter) {
        // The first request for a grating/filter loads its table, and later requests reuse the
        // cached one.
        return sMsaWavelengthTables.computeIfAbsent(gratingFilter, key -> loadMsaWavelengthTable(gratingFilter));
    }

    private MsaWavelengthTable loadMsaWavelengthTable(String gratingFilter) {
        return new MsaWavelengthTable(gratingFilter, getInputStream(gratingFilter));
    }

    // Opens the wavelength table file named from the lowercase filter and grating of gratingFilter:
    // G395M/F100LP --> msa_wavelengths/jwst_nirspec_f100lp_g395m_mos_gap.fits
    private InputStream getInputStream(String gratingFilter) {
        // Expects "GRATING/FILTER": token 1 is the filter and token 0 the grating. A string
        // without a slash throws ArrayIndexOutOfBoundsException.
        String [] tokens = gratingFilter.toLowerCase().split("/");
        String fileName = String.format("msa_wavelengths/jwst_nirspec_%s_%s_mos_gap.fits", tokens[1], tokens[0]);

        MessageLogger.getInstance().writeDebug(this, "Load " + fileName);

        return fPackage.getPrdFile(fileName);
    }
}
