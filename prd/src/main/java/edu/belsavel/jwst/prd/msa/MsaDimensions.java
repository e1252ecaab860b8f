package edu.belsavel.jwst.prd.msa;

/**
 * Size of one MSA quadrant: 365 columns along dispersion by 171 rows along the spatial direction.
 */
public class MsaDimensions {

    private static final int MAX_COLUMNS_PER_QUADRANT = 365;
    private static final int MAX_ROWS_PER_QUADRANT = 171;

    private MsaDimensions() {
    }

    public static int getMaxColumnsPerQuadrant() { return MAX_COLUMNS_PER_QUADRANT; }

    public static int getMaxRowsPerQuadrant() { return MAX_ROWS_PER_QUADRANT; }
}
