package edu.belsavel.jwst.prd.msa;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.InputStream;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.util.ColumnTable;

/**
 * Holds one grating/filter's four wavelength values per shutter, indexed by quadrant, dispersion
 * and spatial.
 */
public class MsaWavelengthTable {
    // Fields
    private final String fGratingFilter;
    /**
     * Positions are 1-based, so index 1 maps to slot 0. For example, quadrant 1, dispersion 5,
     * spatial 7 reads [0][4][6].
     */
    private final float[][][][] fWavelengths;
    private float fMinWavelength = 0.0f;
    private float fMaxWavelength = 0.0f;

    // Constructors
    public MsaWavelengthTable(String gratingFilter, InputStream inputStream) {
        fGratingFilter = gratingFilter;
        fWavelengths = loadWavelengthTable(inputStream);
    }

    // Public API
    public float[] getWavelengths(MsaShutterMapFactory.ShutterPosition location) {
        // A position outside the table dimensions throws ArrayIndexOutOfBoundsException.
        return fWavelengths[location.quadrant() - 1]
                [location.quadrantDispersion() - 1]
                [location.quadrantSpatial() - 1];
    }

    float getMinWavelength() {
        return fMinWavelength;
    }

    float getMaxWavelength() {
        return fMaxWavelength;
    }

    private float[][][][] loadWavelengthTable(InputStream inputStream) {
        // Shutters the file does not list keep 0.0 in all four slots.
        final float[][][][] wavelengths = new float[4][MsaDimensions.getMaxColumnsPerQuadrant()][MsaDimensions.getMaxRowsPerQuadrant()][4];

        // This also closes the caller's stream.
        try(InputStream localInputStream = inputStream) {
            // Read every Binary Table in the FITS file
            final Fits fits = new Fits(localInputStream);

            for (final BasicHDU hdu : fits.read()) {
                if (hdu instanceof BinaryTableHDU table) {
                    // This code depends on a specific column order and on the inputStream not including unused columns.
                    // If either of these change, a version number will need to be added to the MSA FITS files and this
                    // code will have to check for that version and act accordingly.
                    final ColumnTable<?> data = table.getData().getData();

                    // Columns 0 to 2 are short quadrant, dispersion and spatial. Columns 3 and 4
                    // are float min and max. Columns 5 to 8 are the four wavelengths.
                    for (int i = 0; i < ((short[])data.getColumn(0)).length; i++) {
                        float[] wls = wavelengths[((short[])data.getColumn(0))[i] - 1]
                                [((short[])data.getColumn(1))[i] - 1]
                                [((short[])data.getColumn(2))[i] - 1];

                        fMinWavelength = ((float[])data.getColumn(3))[i];
                        fMaxWavelength = ((float[])data.getColumn(4))[i];
                        wls[0] = ((float[])data.getColumn(5))[i];
                        wls[1] = ((float[])data.getColumn(6))[i];
                        wls[2] = ((float[])data.getColumn(7))[i];
                        wls[3] = ((float[])data.getColumn(8))[i];
                    }
                }
            }
        } catch (Exception e) {
            String message = String.format("Failed loading MSA Wavelength Table for %s", fGratingFilter);
            MessageLogger.getInstance().writeError(this, message);
        }

        return wavelengths;
    }

    @Override
    public String toString() {
        return String.format("MSA Wavelength Table %s", fGratingFilter);
    }
}
