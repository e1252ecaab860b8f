/*
 * An immutable pair of a wavelength value, which may be null, and a range label; the constructor
 * takes the value first and the range second.
 */
package edu.belsavel.libmpt.catalogs;

public final class MsaWavelengthPoint {
    private final String fRange;
    private final Double fValue;

    public MsaWavelengthPoint(Double value, String range) {
        fRange = range;
        fValue = value;
    }

    public String getRange() {
        return fRange;
    }

    public Double getValue() { return fValue; }
}
