/*
 * Holds one subarray's readout description as final fields. Values are set on a FrameTimeBuilder,
 * copied once by build, and afterwards only read through getters, so an instance never changes.
 * equals and hashCode compare only a subset of fields. fFrameReadTime, fOssVersion and
 * fStripeParams take no part, so two instances that differ only there are equal and can replace
 * each other as map keys or set members.
 */
package edu.belsavel.jwst.prd;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FrameTime {
    private final int fRows;
    private final int fColumns;
    private final double fFrameReadTime;
    private final int fNumResetRows;
    private final int fNumOutputs;
    private final int fNImagesMax;
    private final int fNRowsPktMax;
    private final boolean fIsPointSource;
    private final boolean fIsExtendedSource;
    private final boolean fIsSubGrism;
    private final boolean fIsAsicStripe;
    private final boolean fIsSuperStripe;
    private final String fReadoutPattern;
    private final String fOssVersion;

    private final StripeParams fStripeParams;

    private final String fSubarrayName;
    private final String fInstrument;

    /**
     * Copies every builder field. Strings and the StripeParams record are shared references, but
     * both are immutable.
     */
    private FrameTime(FrameTimeBuilder builder) {
        this.fRows = builder.fRows;
        this.fColumns = builder.fColumns;
        this.fFrameReadTime = builder.fFrameReadTime;
        this.fNumResetRows = builder.fNumResetRows;
        this.fNumOutputs = builder.fNumOutputs;
        this.fNImagesMax = builder.fNImagesMax;
        this.fNRowsPktMax = builder.fNRowsPktMax;
        this.fIsPointSource = builder.fIsPointSource;
        this.fIsExtendedSource = builder.fIsExtendedSource;
        this.fIsSubGrism = builder.fIsSubGrism;
        this.fIsAsicStripe = builder.fIsAsicStripe;
        this.fIsSuperStripe = builder.fIsSuperStripe;
        this.fOssVersion = builder.fOssVersion;

        // Instrument data
        this.fSubarrayName = builder.getSubarrayName();
        this.fInstrument = builder.fInstrument;
        // A readout pattern never set on the builder becomes the empty string, so
        // getReadoutPattern, equals and hashCode never see null for it.
        this.fReadoutPattern = Optional.ofNullable(builder.fReadoutPattern).orElse("");
        this.fStripeParams = builder.fStripeParams;
    }

    int getRows() {
        return fRows;
    }

    int getColumns() {
        return fColumns;
    }

    double getFrameReadTime() {
        return fFrameReadTime;
    }

    int getNumResetRows() {
        return fNumResetRows;
    }

    int getNumOutputs() {
        return fNumOutputs;
    }

    int getNImagesMax() {
        return fNImagesMax;
    }

    int getNRowsPktMax() {
        return fNRowsPktMax;
    }

    boolean isPointSource() {
        return fIsPointSource;
    }

    boolean isExtendedSource() {
        return fIsExtendedSource;
    }

    boolean isSubGrism() {
        return fIsSubGrism;
    }

    boolean isAsicStripe() {
        return fIsAsicStripe;
    }

    boolean isSuperStripe() {
        return fIsSuperStripe;
    }

    StripeParams getStripeParams() {
        return fStripeParams;
    }

    String ossVersion() {
        return fOssVersion;
    }

    /**
     * Prints the name and size, then eight values in a fixed order joined by commas. With name
     * FULL and size 2048 by 2048 it starts "SubarraysPrd[FULL <2048x2048> : ". fNImagesMax,
     * fInstrument and fStripeParams are not printed.
     */
    public String toString() {
        return String.format("SubarraysPrd[%s <%sx%s> : ", fSubarrayName, fRows, fColumns)
                + Stream.of(fFrameReadTime, fNumResetRows, fNumOutputs, fIsPointSource, fIsExtendedSource, fIsSubGrism, fOssVersion, fReadoutPattern)
                .map(Object::toString)
                .collect(Collectors.joining(", "))
                + "]";
    }

    @Override
    public int hashCode() {
        // Every field hashed here is also compared in equals, so equal objects always get equal
        // hashes. equals checks more fields than are hashed, which is allowed.
        return Objects.hash(fRows,
                fColumns,
                fNumResetRows,
                fNumOutputs,
                fIsPointSource,
                fIsExtendedSource,
                fIsSubGrism,
                fSubarrayName,
                fReadoutPattern,
                fInstrument);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so comparing with null gives false.
        if (!(obj instanceof FrameTime)) {
            return false;
        }

        final FrameTime that = (FrameTime) obj;
        // fNImagesMax, fNRowsPktMax and the two stripe flags are compared here but not hashed.
        // Objects that differ only in them share a hash yet are unequal.
        return this.fRows == that.fRows
                && this.fColumns == that.fColumns
                && this.fNumResetRows == that.fNumResetRows
                && this.fNumOutputs == that.fNumOutputs
                && this.fNImagesMax == that.fNImagesMax
                && this.fNRowsPktMax == that.fNRowsPktMax
                && this.fIsPointSource == that.fIsPointSource
                && this.fIsExtendedSource == that.fIsExtendedSource
                && this.fIsSubGrism == that.fIsSubGrism
                && this.fIsAsicStripe == that.fIsAsicStripe
                && this.fIsSuperStripe == that.fIsSuperStripe
                && Objects.equals(this.fReadoutPattern, that.fReadoutPattern)
                && Objects.equals(this.fInstrument, that.fInstrument)
                && this.fSubarrayName.equals(that.fSubarrayName);
    }

    /**
     * getSubarrayName and getReadoutPattern are passed as key functions to the subarray loaders.
     */
    public String getSubarrayName() {
        return fSubarrayName;
    }

    public String getReadoutPattern() {
        return fReadoutPattern;
    }

    public String getInstrument() {
        return fInstrument;
    }

    /**
     * A mutable, chainable collector of FrameTime values. Its constructor is private, so instances
     * come from getBuilder. A field never set keeps its Java default of 0, false or null.
     */
    static class FrameTimeBuilder {
        private int fRows;
        private int fColumns;
        private double fFrameReadTime;
        private int fNumResetRows;
        private int fNumOutputs;
        private int fNImagesMax;
        private int fNRowsPktMax;
        private boolean fIsPointSource;
        private boolean fIsExtendedSource;
        private boolean fIsSubGrism;
        private boolean fIsAsicStripe;
        private boolean fIsSuperStripe;
        private String fOssVersion;

        // Instrument data
        private String fSubarrayName;
        public String fReadoutPattern;
        private String fInstrument;

        private StripeParams fStripeParams;

        private FrameTimeBuilder() {
        }

        FrameTimeBuilder setRows(int rows) {
            this.fRows = rows;
            return this;
        }

        FrameTimeBuilder setColumns(int columns) {
            this.fColumns = columns;
            return this;
        }

        FrameTimeBuilder setFrameReadTime(double frameReadTime) {
            this.fFrameReadTime = frameReadTime;
            return this;
        }

        FrameTimeBuilder setReadoutPattern(String readoutPattern) {
            this.fReadoutPattern = readoutPattern;
            return this;
        }

        FrameTimeBuilder setNumResetRows(int numResetRows) {
            this.fNumResetRows = numResetRows;
            return this;
        }

        FrameTimeBuilder setNumOutputs(int numOutputs) {
            this.fNumOutputs = numOutputs;
            return this;
        }

        FrameTimeBuilder setNImagesMax(int NImagesMax) {
            this.fNImagesMax = NImagesMax;
            return this;
        }

        FrameTimeBuilder setNRowsPktMax(int NRowsPktMax) {
            this.fNRowsPktMax = NRowsPktMax;
            return this;
        }

        FrameTimeBuilder setIsPointSource(boolean isPointSource) {
            this.fIsPointSource = isPointSource;
            return this;
        }

        FrameTimeBuilder setIsExtendedSource(boolean isExtendedSource) {
            this.fIsExtendedSource = isExtendedSource;
            return this;
        }

        FrameTimeBuilder setIsSubGrism(boolean isSubGrism) {
            this.fIsSubGrism = isSubGrism;
            return this;
        }

        FrameTimeBuilder setIsAsicStripe(boolean isAsicStripe) {
            this.fIsAsicStripe = isAsicStripe;
            return this;
        }

        FrameTimeBuilder setIsSuperStripe(boolean isSuperStripe) {
            this.fIsSuperStripe = isSuperStripe;
            return this;
        }

        public FrameTimeBuilder setOssVersion(String ossVersion) {
            this.fOssVersion = ossVersion;
            return this;
        }

        public FrameTimeBuilder setSubarrayName(String subarrayName) {
            this.fSubarrayName = subarrayName;
            return this;
        }

        public FrameTimeBuilder setStripeParams(StripeParams stripeParams) {
            this.fStripeParams = stripeParams;
            return this;
        }

        public FrameTimeBuilder setInstrument(String instrument) {
            this.fInstrument = instrument;
            return this;
        }

        /**
         * These getters expose the values set so far, before build is called.
         */
        public String getSubarrayName() {
            return this.fSubarrayName;
        }

        public String getReadoutPattern() {
            return this.fReadoutPattern;
        }

        public int getNumOutputs() {
            return this.fNumOutputs;
        }

        static FrameTimeBuilder getBuilder() {
            return new FrameTimeBuilder();
        }

        /**
         * Each call makes a new FrameTime from the current values. The builder stays usable, and
         * later setter calls do not touch objects already built.
         */
        FrameTime build() {
            return new FrameTime(this);

        }
    }

    /**
     * Three plain ints with no range checks. As a record, its equals compares all three.
     */
    public record StripeParams(int Reads1, int Reads2, int Num_Superstripes) {
    }
}
