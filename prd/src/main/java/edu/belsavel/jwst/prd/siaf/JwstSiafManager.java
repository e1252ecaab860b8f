package edu.belsavel.jwst.prd.siaf;

import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.util.siaf.SiafEntries;
import edu.belsavel.util.siaf.SiafEntry;

import java.util.List;

/**
 * The SIAF apertures of one JwstPrdManager. The SIAF files are read on first use, through
 * JwstPrdManager.getSiafEntries, so construction reads nothing.
 */
public class JwstSiafManager {

    private final JwstPrdManager<?> fPrd;

    public JwstSiafManager(JwstPrdManager<?> prd) {
        fPrd = prd;
    }

    public SiafEntries getSiaf() {
        return fPrd.getSiafEntries();
    }

    /**
     * @return the aperture of that exact name, or null when the SIAF has none
     */
    public SiafEntry getNamedAperture(String apertureName) {
        return getSiaf().getByName(apertureName);
    }

    /**
     * The SIAF is read whole and checked by SiafPrd, so validateSiaf selects nothing more.
     */
    public List<String> getSiafNames(boolean validateSiaf) {
        return getSiaf().getNames();
    }

    /**
     * @param instName the instrument as its SIAF file names it, e.g. "NIRSpec" (case ignored)
     */
    public List<String> getSiafNamesByInstrumentName(String instName, boolean validateSiaf) {
        return getSiaf().getNamesByInstrument(instName);
    }
}
