/*
 * Combines an optional primary mask and an optional filler mask with six fixed flags, three for
 * each mask, and writes them as an indented report block. The flags are set once in the
 * constructor, while the masks start null and are attached afterwards through setters. Equality
 * and hashing cover both masks and all six flags.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.utilities.io.TabularReportBuilder;

import java.util.Objects;
import java.util.Optional;

public class MaskingSpecification extends PlannerOptionSpecification {

    /**
     * Both masks are mutable and included in hashCode, so they should be set before this object is
     * used as a hash key; changing one afterwards changes its hash.
     */
    private MaskSpecification fPrimaryMask = null;
    private MaskSpecification fFillerMask = null;

    private final boolean fNoGapPrimary;
    private final boolean fNoRedCutoffPrimary;
    private final boolean fNoBlueCutoffPrimary;
    private final boolean fNoGapFiller;
    private final boolean fNoRedCutoffFiller;
    private final boolean fNoBlueCutoffFiller;

    public MaskingSpecification(
            boolean noGapPrimary, boolean noRedCutoffPrimary, boolean noBlueCutoffPrimary,
            boolean noGapFiller, boolean noRedCutoffFiller, boolean noBlueCutoffFiller) {

        // The arguments run gap, red, blue for the primary mask, then the same three for the
        // filler mask; all six are boolean, so swapping two still compiles.
        fNoGapPrimary = noGapPrimary;
        fNoRedCutoffPrimary = noRedCutoffPrimary;
        fNoBlueCutoffPrimary = noBlueCutoffPrimary;
        fNoGapFiller = noGapFiller;
        fNoRedCutoffFiller = noRedCutoffFiller;
        fNoBlueCutoffFiller = noBlueCutoffFiller;
    }

    public void setPrimaryMask(MaskSpecification primaryMask) {
        fPrimaryMask = primaryMask;
    }

    public MaskSpecification getPrimaryMask() {
        return fPrimaryMask;
    }

    public void setFillerMask(MaskSpecification fillerMask) {
        fFillerMask = fillerMask;
    }

    public MaskSpecification getFillerMask() {
        return fFillerMask;
    }

    public boolean getNoGapPrimary() {
        return fNoGapPrimary;
    }

    public boolean getNoRedCutoffPrimary() {
        return fNoRedCutoffPrimary;
    }

    public boolean getNoBlueCutoffPrimary() {
        return fNoBlueCutoffPrimary;
    }

    public boolean getNoGapFiller() {
        return fNoGapFiller;
    }

    public boolean getNoRedCutoffFiller() {
        return fNoRedCutoffFiller;
    }

    public boolean getNoBlueCutoffFiller() {
        return fNoBlueCutoffFiller;
    }

    /**
     * A missing mask maps to a null name, which the report shows as "None"; the filler helper
     * below works the same way.
     */
    private String getPrimaryMaskName() {
        return Optional.ofNullable(getPrimaryMask()).map(MaskSpecification::getName).orElse(null);
    }

    private String getFillerMaskName() {
        return Optional.ofNullable(getFillerMask()).map(MaskSpecification::getName).orElse(null);
    }

    /**
     * Masks hash through MaskSpecification, which in the shown classes keeps Object identity
     * hashing, so two masks with the same name and mask string hash differently. The constant 27
     * is mixed in last.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                getPrimaryMask(), getFillerMask(),
                getNoGapPrimary(), getNoRedCutoffPrimary(), getNoBlueCutoffPrimary(),
                getNoGapFiller(), getNoRedCutoffFiller(), getNoBlueCutoffFiller(), 27);
    }

    /**
     * The flags are boxed for Objects.equals and compared by value. Masks compare by reference,
     * and two null masks are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MaskingSpecification)) {
            return false;
        }
        MaskingSpecification other = (MaskingSpecification) obj;
        return Objects.equals(getPrimaryMask(), other.getPrimaryMask())
                && Objects.equals(getFillerMask(), other.getFillerMask())
                && Objects.equals(getNoGapPrimary(), other.getNoGapPrimary())
                && Objects.equals(getNoRedCutoffPrimary(), other.getNoRedCutoffPrimary())
                && Objects.equals(getNoBlueCutoffPrimary(), other.getNoBlueCutoffPrimary())
                && Objects.equals(getNoGapFiller(), other.getNoGapFiller())
                && Objects.equals(getNoRedCutoffFiller(), other.getNoRedCutoffFiller())
                && Objects.equals(getNoBlueCutoffFiller(), other.getNoBlueCutoffFiller());
    }

    /**
     * Writes eight rows in a fixed order: each mask name followed by its three indented flags,
     * which the boolean overload shows as Yes or No.
     */
    @Override
    public void addDescription(TabularReportBuilder table) {
        table.appendDataRow("Primary Mask", toDescription(getPrimaryMaskName()));
        table.appendDataRow("  No Gaps", toDescription(getNoGapPrimary()));
        table.appendDataRow("  No Red Cutoff", toDescription(getNoRedCutoffPrimary()));
        table.appendDataRow("  No Blue Cutoff", toDescription(getNoBlueCutoffPrimary()));
        table.appendDataRow("Filler Mask", toDescription(getFillerMaskName()));
        table.appendDataRow("  No Gaps", toDescription(getNoGapFiller()));
        table.appendDataRow("  No Red Cutoff", toDescription(getNoRedCutoffFiller()));
        table.appendDataRow("  No Blue Cutoff", toDescription(getNoBlueCutoffFiller()));
    }
}
