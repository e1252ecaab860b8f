/*
 * Loads MSA geometry from a FITS stream, reading the whole file once in the constructor. Each
 * binary table whose EXTNAME starts with Q becomes the quadrant numbered by the rest of the name,
 * and the table named SLIT gives one slit per row. Quadrants and slits share a base that holds a
 * name, a reference point and a shutter size, and quadrants add an orientation and an aperture
 * size. The getters take 1-based numbers into the fixed arrays of four quadrants and six slits.
 */
package edu.belsavel.jwst.prd.msa;

import com.google.common.base.Preconditions;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.util.ColumnTable;

public class MsaFile {

    private final Quadrant[] fQuadrants = new Quadrant[4];
    /**
     * Slots follow SLIT table row order, so a table of more than six rows overflows this array.
     */
    private final Slit[] fSlits = new Slit[6];


    public MsaFile (InputStream aInputStream)  {
        loadMsaFile(aInputStream);
    }


    /**
     * Reads and closes the stream. A file that fails to load is logged and thrown as an
     * IllegalStateException. Quadrants and slits the file does not hold stay null, and the getters
     * then return null.
     */
    private void loadMsaFile (InputStream aInputStream)  {
        Preconditions.checkNotNull(aInputStream);
        try (final Fits fits = new Fits(aInputStream)) {

            for (final BasicHDU hdu : fits.read()) {

                if (hdu instanceof BinaryTableHDU) {
                    final BinaryTableHDU bHdu = (BinaryTableHDU)hdu;
                    String extName = bHdu.getHeader().getStringValue("EXTNAME");
                    // Any EXTNAME starting with Q counts as a quadrant. The rest of the name must
                    // parse as an integer, and Q3 lands in fQuadrants[2].
                    if (extName.startsWith("Q")) {  // Quadrant
                        // A number outside 1 to 4 throws ArrayIndexOutOfBoundsException, and a
                        // non-numeric suffix throws NumberFormatException. The catch below handles
                        // neither.
                        int q = Integer.parseInt(extName.substring(1));
                        Object[] columns = bHdu.getData().getData().getColumns();
                        float xRef = bHdu.getHeader().getFloatValue("QUADXREF");
                        float yRef = bHdu.getHeader().getFloatValue("QUADYREF");
                        float rot = bHdu.getHeader().getFloatValue("QUADROT");
                        // Shutter width is the step between the first two entries of column 1. For
                        // example, entries 1.00E-4 and 2.05E-4 give 1.05E-4.
                        final float shutterWidth = ((float[]) columns[1])[1] - ((float[]) columns[1])[0];
                        // Shutter height is the step in column 2 between entry 0 and the entry
                        // getMaxColumnsPerQuadrant further on. That is the next row of shutters
                        // when the table lists shutters row by row.
                        final float shutterHeight = ((float[]) columns[2])[MsaDimensions.getMaxColumnsPerQuadrant()] - ((float[]) columns[2])[0];
                        // Aperture size comes from the first row only, so one aperture size stands
                        // for the whole quadrant.
                        final float apertureWidth = ((float[]) columns[3])[0];
                        final float apertureHeight = ((float[]) columns[4])[0];
                        fQuadrants[q-1] = new Quadrant(extName, xRef, yRef, rot, shutterWidth, shutterHeight, apertureWidth, apertureHeight);
                    } else if (extName.equals("SLIT")) {
                        ColumnTable table = bHdu.getData().getData();
                        for (int i=0; i<table.getNRows(); i++) {
                            // Each cell of a row is a one-element array. The integer in the first
                            // cell becomes the slit name, and the next four floats are x
                            // reference, y reference, shutter width and shutter height.
                            Object[] row = (Object[]) table.getRow(i);
                            fSlits[i] = new Slit(String.valueOf(((int[]) row[0])[0]), ((float[])row[1])[0],
                                    ((float[]) row[2])[0], ((float[]) row[3])[0], ((float[]) row[4])[0]);
                        }

                    }

                }
            }
        } catch (FitsException | IOException ex) {
            // Logging before rethrowing puts the failure in the log whatever the caller then does
            // with the exception.
            MessageLogger.getInstance().writeError(this, String.format("Failed to load fits, exception: %s", ex));
            throw new IllegalStateException("Failed to load fits", ex);
        }
    }
    /**
     * quadrantNumber runs from 1 to 4, and 0 or any value above 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Quadrant getQuadrant(int quadrantNumber) { return fQuadrants[quadrantNumber-1];}

    /**
     * slitNumber runs from 1 to 6, and a value outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public Slit getSlit(int slitNumber) { return fSlits[slitNumber-1];}

    /**
     * Private base for both shapes, so only the getters below expose its fields outside MsaFile.
     */
    private static abstract class Quadrilateral {
        protected final String name;
        final float xRefMeters;
        final float yRefMeters;
        final float shutterWidthMeters;
        final float shutterHeightMeters;

        private Quadrilateral(String name, float xRefMeters, float yRefMeters, float shutterWidthMeters, float shutterHeightMeters) {
            this.name = name;
            this.xRefMeters = xRefMeters;
            this.yRefMeters = yRefMeters;
            this.shutterWidthMeters = shutterWidthMeters;
            this.shutterHeightMeters = shutterHeightMeters;
        }

        /**
         * Each call makes a new Point2D, so a caller can change it without touching this object.
         */
        public Point2D getReferencePointMeters() { return new Point2D.Float(xRefMeters, yRefMeters); }
        public float getShutterWidthMeters() { return shutterWidthMeters; }
        public float getShutterHeightMeters() { return shutterHeightMeters; }
        public String getName() { return name; }
    }


    /**
     * This is an inner class, not a static one, so each Quadrant keeps a reference to its MsaFile.
     * Only MsaFile can create one, through the private constructor.
     */
    public class Quadrant extends Quadrilateral {
        private final float orientRadians;
        private final float apertureWidthMeters;
        private final float apertureHeightMeters;

        private Quadrant(String name, float xRefMeters, float yRefMeters, float orientRadians, float shutterWidthMeters, float shutterHeightMeters, float apertureWidthMeters, float apertureHeightMeters) {
            super(name, xRefMeters, yRefMeters, shutterWidthMeters, shutterHeightMeters);
            this.orientRadians = orientRadians;
            this.apertureWidthMeters = apertureWidthMeters;
            this.apertureHeightMeters = apertureHeightMeters;
        }

        public float getOrientRadians() { return orientRadians; }
        public float getApertureWidthMeters() { return apertureWidthMeters; }
        public float getApertureHeightMeters() { return apertureHeightMeters; }

        @Override
        public String toString() {
            // %E prints each float in scientific notation, in this order: reference x and y,
            // shutter size, aperture size, then orientation.
            return String.format("Quadrant %s: (%E, %E) [%E, %E] [%E, %E] %E radians",
                    name, xRefMeters, yRefMeters, shutterWidthMeters, shutterHeightMeters,
                    apertureWidthMeters, apertureHeightMeters, orientRadians);
        }
    }

    public class Slit extends Quadrilateral {


        private Slit(String name, float xRefMeters, float yRefMeters, float shutterWidthMeters, float shutterHeightMeters) {
            super(name, xRefMeters, yRefMeters, shutterWidthMeters, shutterHeightMeters);
        }
        @Override
        public String toString() {
            return String.format("Slit %s: (%E, %E) [%E, %E]",
                    name, xRefMeters, yRefMeters, shutterWidthMeters, shutterHeightMeters);
        }
    }
}
