/*
 * Maps each dither-table kind to the relative path of a .txt file. Every enum constant builds its
 * path once in its constructor and returns it through getPath from DitherFile. The two-argument
 * form joins the dither directory, an instrument folder and a file name; the one-argument form
 * uses a separate TA directory with no instrument folder. The outer class only holds the folder
 * names and a static fPrdManager reference, and it cannot be instantiated from outside.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.prd.DitherFile;
import edu.belsavel.apt.prd.DitherTable;

/**
 * A simple utilities class to make looking up the dither files from JwstPrdManager easier.
 */
public class JwstDitherTable extends DitherTable {
    /**
     * Folder names used as the middle path segment by the two-argument constants.
     */
    private static final String NRS = "nirspec";
    private static final String MIR = "miri";
    private static final String NIS = "niriss";
    private static final String NRC = "nircam";
    private static final String FGS = "fgs";

    static JwstPrdManager fPrdManager;

    /**
     * The only constructor is private, and no instance is made within this class.
     */
    private JwstDitherTable() {
        Cosi.completeInitialization(this, JwstDitherTable.class);
    }

    /**
     * Enum for looking up JWST dither files. dither files are assumed to exist in PRD at BASE_DITHER_DIRECTORY/{instrument}/.
     *
     * <p>NOTE: For instruments where there are more than one extension (txt/rxt) we will need to extend the load dither
     * method as well
     */
    public enum JwstDitherFilePath implements DitherFile {
        NIRSPEC_MOS(NRS, "NirspecMosDithers"),
        NIRSPEC_IFU(NRS, "NirspecIFUDithers"),
        NIRSPEC_FSS200A1(NRS, "NIRSpecFSS200A1Dithers"),
        NIRSPEC_FSS200A2(NRS, "NIRSpecFSS200A2Dithers"),
        NIRSPEC_FSS200B1(NRS, "NIRSpecFSS200B1Dithers"),
        NIRSPEC_FSS1600A1(NRS, "NIRSpecFSS1600A1Dithers"),
        NIRSPEC_FSS400A1(NRS, "NIRSpecFSS400A1Dithers"),
        NIRSPEC_MIMF(NRS, "NirspecMimfDithers"),
        NIRSPEC_MSATA(NRS, "NirspecMSATADithers"),
        MIRI_IMAGING(MIR, "MiriImagingDithers"),
        MIRI_COMPROMISE(MIR, "MiriCompromiseDithers"),
        MIRI_CORON(MIR, "MiriCoronSmallGridDithers"),
        MIRI_CORON_FLAT(MIR, "MiriCoronDithers"),
        MIRI_CPC_MOSAIC(MIR, "MiriCpcMosDithers"),
        MIRI_WFSS_IMAGING(MIR, "MiriWfssImgDithers"),
        MIRI_LRS(MIR, "MiriLrsDithers"),
        MIRI_MRS(MIR, "MiriMrsDithers"),
        NIRCAM_COMPROMISE(NRC, "NircamImagingCompromiseSubpixel"),
        NIRCAM_FULL(NRC, "NircamImagingFull"),
        NIRCAM_FULL_BOX(NRC, "NircamImagingFullBox"),
        NIRCAM_INTRAMODULE(NRC, "NircamImagingIntramodule"),
        NIRCAM_INTRAMODULE_BOX(NRC, "NircamImagingIntramoduleBox"),
        NIRCAM_INTRAMODULE_X(NRC, "NircamImagingIntramoduleX"),
        NIRCAM_INTRASCA(NRC, "NircamImagingIntrasca"),
        NIRCAM_SUBARRAY(NRC, "NircamImagingSubarrayDither"),
        NIRCAM_SUBPIXEL(NRC, "NircamImagingSubpixel"),
        NIRCAM_SMALL_SUBPIXEL(NRC, "NircamImagingSmallSubpixel"),
        /**
         * Uses the one-argument constructor, giving "TA_dithersXML/Text/NIRCam_TA_dithers.txt".
         */
        NIRCAM_TA("NIRCam_TA_dithers"),
        NIRCAM_WFSC_PHASING(NRC, "NircamWfscPhasing"),
        NIRCAM_WFSS_SUBPIXEL(NRC, "NircamWfssSubpixel"),
        NIRCAM_WFSS_OUT_OF_FIELD(NRC, "NircamWfssOutOfField"),
        NIRISS_AMI_DIRECT(NIS, "NirissAmiDirectPrimary"),
        NIRISS_AMI_PRIMARY(NIS, "NirissAmiPrimary"),
        NIRISS_AMI_SUBPIXEL(NIS, "NirissAmiSubpixel"),
        NIRISS_MIMF(NIS, "NirissMimfPrimary"),
        NIRISS_COMPROMISE(NIS, "NirissCompromiseDithers"),
        NIRISS_WFSS_PRIMARY(NIS, "NirissWfssNewPrimary"),
        NIRISS_WFSS_SECONDARY(NIS, "NirissWfssSecondary"),
        FGS_IMAGING_PRIMARY(FGS, "FgsImagingPrimary"),
        FGS_IMAGING_SUBPIXEL(FGS, "FgsImagingSubpixel"),
        FGS_INTFLAT_PRIMARY(FGS, "FgsInternalFlatPrimary"),
        FGS_INTFLAT_SUBPIXEL(FGS, "FgsInternalFlatSubpixel");

        private final String fDitherPath;
        /**
         * Both are compile-time constants, which is why the enum constructors may read them. Enum
         * constants are built before ordinary static fields are initialized, and Java forbids an
         * enum constructor from reading a non-constant static field of its enum.
         */
        private static final String BASE_DITHER_DIRECTORY = "dither_tables/";
        private static final String BASE_TA_DITHER_DIRECTORY = "TA_dithersXML/Text/";

        JwstDitherFilePath(String instrument, String filename) {
            // Example: NIRSPEC_MOS gives "dither_tables/nirspec/NirspecMosDithers.txt".
            this.fDitherPath = String.format("%s%s/%s.txt", BASE_DITHER_DIRECTORY, instrument, filename);
        }

        JwstDitherFilePath(String filename) {
            this.fDitherPath = String.format("%s%s.txt", BASE_TA_DITHER_DIRECTORY, filename);
        }

        /**
         * Returns the path built at construction and does not check that the file exists.
         */
        @Override
        public String getPath() {
            return fDitherPath;
        }
    }
}
