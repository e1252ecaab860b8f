/*
 * Records the four candidate-source inputs of a plan as immutable strings, compares them by value,
 * and writes each one as a report row.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.utilities.io.TabularReportBuilder;

import java.util.Objects;

public class CandidateSpecification extends PlannerOptionSpecification {

    private final String fCatalog;
    private final String fPrimaries;
    private final String fFillers;
    private final String fSlitSources;

    public CandidateSpecification(String catalog, String primaries, String fillers, String slitSources) {
        fCatalog = catalog;
        fPrimaries = primaries;
        fFillers = fillers;
        fSlitSources = slitSources;
    }

    public String getCatalog() {
        return fCatalog;
    }

    public String getPrimaries() {
        return fPrimaries;
    }

    public String getFillers() {
        return fFillers;
    }

    public String getSlitSources() {
        return fSlitSources;
    }

    /**
     * Hashes the same four fields that equals compares, plus a constant 27, so equal
     * specifications always get equal hashes; any field may be null.
     */
    @Override
    public int hashCode() {
        return Objects.hash(fCatalog, fPrimaries, fFillers, fSlitSources, 27);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CandidateSpecification)) {
            return false;
        }
        CandidateSpecification other = (CandidateSpecification) obj;
        return Objects.equals(fCatalog, other.getCatalog())
                && Objects.equals(fPrimaries, other.getPrimaries())
                && Objects.equals(fFillers, other.getFillers())
                && Objects.equals(fSlitSources, other.getSlitSources());
    }

    /**
     * The getters return String, so the String overload of toDescription applies and both null and
     * empty values print as "None". Rows appear in the order catalog, primaries, fillers, slit
     * sources.
     */
    @Override
    public void addDescription(TabularReportBuilder table) {
        table.appendDataRow("Catalog", toDescription(getCatalog()));
        table.appendDataRow("Primaries", toDescription(getPrimaries()));
        table.appendDataRow("Fillers", toDescription(getFillers()));
        table.appendDataRow("Slit Sources", toDescription(getSlitSources()));
    }
}
