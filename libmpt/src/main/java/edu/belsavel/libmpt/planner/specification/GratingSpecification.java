/*
 * Describes the chosen gratings/filters, whether several sources may share a row, and an optional
 * separation limit, and derives a multiplexing minimum from them. It compares by value and writes
 * its settings as report rows.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.utilities.io.TabularReportBuilder;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class GratingSpecification extends PlannerOptionSpecification {

    private final boolean fAllowContamination;
    private final List<GratingFilter> fGratings;
    private final Integer fMultiplexLimit;

    public GratingSpecification(boolean allowContamination, List<GratingFilter> gratings, Integer multiplexLimit) {
        fAllowContamination = allowContamination;
        fGratings = gratings;
        fMultiplexLimit = multiplexLimit;
    }

    public boolean getAllowContamination() {
        return fAllowContamination;
    }

    public List<GratingFilter> getGratings() {
        return fGratings;
    }

    public Integer getMultiplexLimit() {
        return fMultiplexLimit;
    }

    /**
     * A prism-only list takes the largest per-grating minimum, so minimums 3 and 5 give 5; an
     * empty list also passes allMatch and gives empty. Otherwise, with contamination allowed, a
     * non-null limit wins and the largest per-grating minimum is the fallback; with contamination
     * disallowed the result is empty.
     */
    public Optional<Integer> getMultiplexingMinimum() {
        if (fGratings.stream().allMatch(GratingFilter::isPrism)) {
            return getGratings().stream().map(GratingFilter::getMultiplexingMinimum).max(Integer::compareTo);
        }
        if (getAllowContamination()) {
            return Optional.ofNullable(getMultiplexLimit()).or(() ->
                    getGratings().stream().map(GratingFilter::getMultiplexingMinimum).max(Integer::compareTo));
        }
        return Optional.empty();
    }

    @Override
    public int hashCode() {
        // Per-element hashes are folded pairwise with Objects.hash into an Optional, which is
        // order-sensitive like the List.equals used below; an empty list contributes the hash of
        // an empty Optional.
        return Objects.hash(93, fAllowContamination, fGratings.stream()
                .map(Objects::hashCode).reduce(Objects::hash), fMultiplexLimit);
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof GratingSpecification other) && fAllowContamination == other.fAllowContamination
                && fGratings.equals(other.fGratings) && Objects.equals(fMultiplexLimit, other.fMultiplexLimit);
    }

    @Override
    public void addDescription(TabularReportBuilder table) {
        table.appendDataRow("Gratings/Filters", toDescription(getGratings()));
        // The transformation filter is the first grating's filter, or null for an empty list, so
        // the wavelength row checks for null before reading it.
        table.appendDataRow("  Transformation Filter", toDescription(getTransformationFilter()));
        table.appendDataRow("  Transformation Wavelength", toDescription(getTransformationFilter() == null ? null : getTransformationFilter().getRefWavelength()));
        table.appendDataRow("Multiple Sources Per Row", toDescription(getAllowContamination()));
        // The separation row is written only when multiple sources per row are allowed.
        if (getAllowContamination()) {
            table.appendDataRow("  Minimum Separation", toDescription(getMultiplexLimit()));
        }
    }

    private Filter getTransformationFilter() {
        return fGratings.stream().findFirst().map(GratingFilter::getFilter).orElse(null);
    }
}
