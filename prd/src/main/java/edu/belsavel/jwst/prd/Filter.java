package edu.belsavel.jwst.prd;

/**
 * The NIRSpec filters, with a reference wavelength in the MSA planning parameters of the PRD, and
 * the MIRI imager filters, by the names the MIRI boresight corrections use.
 */
public enum Filter {
    F070LP, F100LP, F170LP, F290LP, CLEAR, F110W, F140X,
    F560W, F770W, F1000W, F1130W, F1280W, F1500W, F1800W, F2100W, F2550W, F1065C, F1140C, F1550C, F2300C, FND;

    /**
     * @return the reference wavelength in metres, from JwstPrdManager.getInstance()
     * @throws UnsupportedOperationException for a MIRI filter, which the PRD gives none
     */
    public double getRefWavelength() {
        JwstPrdManager<?> prd = JwstPrdManager.getInstance();
        switch (this) {
            case F070LP:
                return prd.getF070LPRefWavelength();
            case F100LP:
                return prd.getF100LPRefWavelength();
            case F170LP:
                return prd.getF170LPRefWavelength();
            case F290LP:
                return prd.getF290LPRefWavelength();
            case CLEAR:
                return prd.getCLEARRefWavelength();
            case F110W:
                return prd.getF110WRefWavelength();
            case F140X:
                return prd.getF140XRefWavelength();
            default:
                throw new UnsupportedOperationException("No reference wavelength in the PRD for " + this);
        }
    }
}
