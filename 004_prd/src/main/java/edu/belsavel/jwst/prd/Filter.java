package edu.belsavel.jwst.prd;

/**
 * The NIRSpec filters with a reference wavelength in the MSA planning parameters of the PRD.
 */
public enum Filter {
    F070LP, F100LP, F170LP, F290LP, CLEAR, F110W, F140X;

    /**
     * @return the reference wavelength in metres, from JwstPrdManager.getInstance()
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
            default:
                return prd.getF140XRefWavelength();
        }
    }
}
