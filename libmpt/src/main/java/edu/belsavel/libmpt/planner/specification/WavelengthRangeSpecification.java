/*
 * Holds ten fixed on/off flags as a planner option: five primary ranges and five filler ranges.
 * The flags come in either as a positional boolean array or as ten separate arguments, and getters
 * expose them. equals, hashCode and the report writer all read the flags through those getters.
 * addDescription writes a header row and then one labelled row per flag into a two-column tabular
 * report, rendering each flag with toDescription from the superclass.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.utilities.io.TabularReportBuilder;

import java.util.Objects;

public class WavelengthRangeSpecification extends PlannerOptionSpecification {

    private final boolean fPrimaryRange1;
    private final boolean fPrimaryRange2;
    private final boolean fPrimaryRange3;
    private final boolean fPrimaryRange4;
    private final boolean fPrimaryRange5;

    private final boolean fFillerRange1;
    private final boolean fFillerRange2;
    private final boolean fFillerRange3;
    private final boolean fFillerRange4;
    private final boolean fFillerRange5;


    /**
     * Indexes 0 to 4 fill primary ranges 1 to 5 and indexes 5 to 9 fill filler ranges 1 to 5, so
     * an array that is true only at 0 and 5 enables primary range 1 and filler range 1. An array
     * shorter than ten throws ArrayIndexOutOfBoundsException, a null array throws
     * NullPointerException, and extra elements are ignored. Values are copied into fields, so
     * later writes to the array do not change the instance.
     */
    public WavelengthRangeSpecification(boolean[] array) {
        fPrimaryRange1 = array[0];
        fPrimaryRange2 = array[1];
        fPrimaryRange3 = array[2];
        fPrimaryRange4 = array[3];
        fPrimaryRange5 = array[4];
        fFillerRange1 = array[5];
        fFillerRange2 = array[6];
        fFillerRange3 = array[7];
        fFillerRange4 = array[8];
        fFillerRange5 = array[9];
    }

    /**
     * The argument order matches the array constructor's index order, so the same ten values give
     * equal instances either way.
     */
    public WavelengthRangeSpecification(boolean primaryRange1, boolean primaryRange2, boolean primaryRange3, boolean primaryRange4, boolean primaryRange5, boolean fillerRange1, boolean fillerRange2, boolean fillerRange3, boolean fillerRange4, boolean fillerRange5) {
        fPrimaryRange1 = primaryRange1;
        fPrimaryRange2 = primaryRange2;
        fPrimaryRange3 = primaryRange3;
        fPrimaryRange4 = primaryRange4;
        fPrimaryRange5 = primaryRange5;
        fFillerRange1 = fillerRange1;
        fFillerRange2 = fillerRange2;
        fFillerRange3 = fillerRange3;
        fFillerRange4 = fillerRange4;
        fFillerRange5 = fillerRange5;
    }


    // Accessors

    public boolean getPrimaryRange1() {
        return fPrimaryRange1;
    }

    public boolean getPrimaryRange2() {
        return fPrimaryRange2;
    }

    public boolean getPrimaryRange3() {
        return fPrimaryRange3;
    }

    public boolean getPrimaryRange4() {
        return fPrimaryRange4;
    }

    public boolean getPrimaryRange5() {
        return fPrimaryRange5;
    }

    public boolean getFillerRange1() {
        return fFillerRange1;
    }

    public boolean getFillerRange2() {
        return fFillerRange2;
    }

    public boolean getFillerRange3() {
        return fFillerRange3;
    }

    public boolean getFillerRange4() {
        return fFillerRange4;
    }

    public boolean getFillerRange5() {
        return fFillerRange5;
    }

    @Override
    public int hashCode() {
        // The trailing constant 27 is mixed in identically for every instance, so it changes hash
        // values but not which instances collide; equal instances still share a hash code.
        return Objects.hash(getPrimaryRange1(), getPrimaryRange2(), getPrimaryRange3(), getPrimaryRange4(), getPrimaryRange5(), getFillerRange1(), getFillerRange2(), getFillerRange3(), getFillerRange4(), getFillerRange5(), 27);
    }


    @Override
    public boolean equals(Object object) {
        // instanceof rejects null, so equals(null) returns false, and it accepts subclasses as
        // well. Objects.equals autoboxes each boolean and compares the values.
        if (object instanceof WavelengthRangeSpecification) {
            WavelengthRangeSpecification that = (WavelengthRangeSpecification) object;
            return Objects.equals(this.getPrimaryRange1(), that.getPrimaryRange1())
                    && Objects.equals(this.getPrimaryRange2(), that.getPrimaryRange2())
                    && Objects.equals(this.getPrimaryRange3(), that.getPrimaryRange3())
                    && Objects.equals(this.getPrimaryRange4(), that.getPrimaryRange4())
                    && Objects.equals(this.getPrimaryRange5(), that.getPrimaryRange5())
                    && Objects.equals(this.getFillerRange1(), that.getFillerRange1())
                    && Objects.equals(this.getFillerRange2(), that.getFillerRange2())
                    && Objects.equals(this.getFillerRange3(), that.getFillerRange3())
                    && Objects.equals(this.getFillerRange4(), that.getFillerRange4())
                    && Objects.equals(this.getFillerRange5(), that.getFillerRange5());
        }
        return false;
    }

    @Override
    public void addDescription(TabularReportBuilder tabularReportBuilder) {
        // The header row has an empty second cell so every row has two columns. The indented
        // labels group the flags under the header, in the same primary-then-filler order as the
        // constructors.
        tabularReportBuilder.appendDataRow(new String[]{"Wavelength Ranges", ""});
        tabularReportBuilder.appendDataRow(new String[]{"  Primary Range 1", toDescription(getPrimaryRange1())});
        tabularReportBuilder.appendDataRow(new String[]{"  Primary Range 2", toDescription(getPrimaryRange2())});
        tabularReportBuilder.appendDataRow(new String[]{"  Primary Range 3", toDescription(getPrimaryRange3())});
        tabularReportBuilder.appendDataRow(new String[]{"  Primary Range 4", toDescription(getPrimaryRange4())});
        tabularReportBuilder.appendDataRow(new String[]{"  Primary Range 5", toDescription(getPrimaryRange5())});
        tabularReportBuilder.appendDataRow(new String[]{"  Filler Range 1", toDescription(getFillerRange1())});
        tabularReportBuilder.appendDataRow(new String[]{"  Filler Range 2", toDescription(getFillerRange2())});
        tabularReportBuilder.appendDataRow(new String[]{"  Filler Range 3", toDescription(getFillerRange3())});
        tabularReportBuilder.appendDataRow(new String[]{"  Filler Range 4", toDescription(getFillerRange4())});
        tabularReportBuilder.appendDataRow(new String[]{"  Filler Range 5", toDescription(getFillerRange5())});
    }

}
