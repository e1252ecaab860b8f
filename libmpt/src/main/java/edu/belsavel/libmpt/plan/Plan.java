/*
 * Holds the inputs and result of one MSA planning run: the rule and specification used, the
 * general, primary and filler catalogs, the planned configurations, per-iteration stats,
 * orientation angles and a list of errors. Target, driver, filler and exposure views are built on
 * each call as unions over the configurations in insertion order, so they reflect the
 * configurations at call time. Candidate-set and catalog lookups prefer an explicitly set catalog
 * and otherwise walk the plan rule's groups. The copy constructor gives the copy its own renamed
 * configuration copies and error list, but shares the catalogs, rule, specification and stats with
 * the original.
 */
package edu.belsavel.libmpt.plan;

import edu.belsavel.apt.utilities.Tuple2;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.planner.NamedMsaObject;
import edu.belsavel.libmpt.planner.Stat;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.libmpt.planner.rules.PlanRule;
import edu.belsavel.libmpt.planner.rules.Setup;
import edu.belsavel.libmpt.planner.rules.TargetSetRule;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.io.TabularReportBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Plan extends NamedMsaObject {

    private String          oldDescription = null;
    private PlanRule        planRule = null;
    private PlannerSpecification<? extends MsaSlitlet, ? extends MsaSweetSpot>  plannerSpecification;
    private SourceCatalog catalog;
    private SourceCatalog primaryCatalog;
    private SourceCatalog fillerCatalog;
    /**
     * Insertion-ordered so the union getters and the copy constructor keep configurations in the
     * order they were added. setConfigs can replace it with any set, including null, which
     * getTargetSet, getDrivers and getFillers check for.
     */
    private Set<PlannedConfiguration> configs = new LinkedHashSet<>();
    private Set<Stat> stats = new LinkedHashSet();
    private Coords referencePointing = null;
    private Angle apa = null;
    private Angle theta = null;
    /**
     * Final, so the list object is the same for the plan's lifetime; getErrors hands out a
     * read-only view of it.
     */
    private final List<PlanError> errors = new ArrayList<>();

    public Plan() {
    }

    /**
     * Each configuration is copied with PlannedConfiguration's copy constructor and renamed via
     * String.format("%s : %s") from its own name and this.getName(). For example, "Config 1" in a
     * plan whose name is "Deep" becomes "Config 1 : Deep". Catalogs, rule, specification, pointing
     * and angles are shared references.
     */
    protected Plan(Plan other) {
        super(other.getName());
        this.planRule = other.getPlanRule();
        this.plannerSpecification = other.getPlannerSpecification();
        this.catalog = other.getCatalog();
        this.primaryCatalog = other.getPrimaryCatalog();
        this.fillerCatalog = other.getFillerCatalog();
        this.configs = other.configs.stream()
                .map(PlannedConfiguration::new)
                .peek(c -> c.setName(String.format("%s : %s", c.getName(), this.getName())))
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // The copy's stats are a read-only view over the original's set, so later additions to the
        // original show through. Adding to the copy's set throws UnsupportedOperationException
        // until setStats replaces it.
        this.stats = Collections.unmodifiableSet(other.stats);
        this.referencePointing = other.getReferencePointing();
        this.apa = other.getApa();
        this.theta = other.getTheta();
        this.errors.clear();
        this.errors.addAll(other.errors);
    }

    /**
     * Builds a new set on each call, adding each configuration's targets in configuration order.
     * Null target sets are skipped, and a source that appears in several configurations is kept
     * once. Returns an empty set when configs is null or empty.
     */
    public Set<? extends Source> getTargetSet() {
        Set<Source> result = new LinkedHashSet<>();
        if (getConfigs() == null || getConfigs().isEmpty()) {
            return result;
        }
        for (PlannedConfiguration config : getConfigs()) {
            Set<? extends Source> sources = config.getTargetSet();
            if (sources == null) {
                continue;
            }
            result.addAll(sources);
        }
        return result;
    }

    /**
     * Same union as getTargetSet, taken over each configuration's drivers.
     */
    public Set<? extends Source> getDrivers() {
        Set<Source> result = new LinkedHashSet<>();
        if (getConfigs() == null || getConfigs().isEmpty()) {
            return result;
        }
        for (PlannedConfiguration config : getConfigs()) {
            Set<? extends Source> sources = config.getDrivers();
            if (sources == null) {
                continue;
            }
            result.addAll(sources);
        }
        return result;
    }

    /**
     * Same union as getTargetSet, taken over each configuration's fillers.
     */
    public Set<? extends Source> getFillers() {
        Set<Source> result = new LinkedHashSet<>();
        if (getConfigs() == null || getConfigs().isEmpty()) {
            return result;
        }
        for (PlannedConfiguration config : getConfigs()) {
            Set<? extends Source> sources = config.getFillers();
            if (sources == null) {
                continue;
            }
            result.addAll(sources);
        }
        return result;
    }

    /**
     * Starts with toString(), then writes one block per stat in the stats set's iteration order,
     * numbering iterations from 0.
     */
    public String getTimingInfo() {
        StringBuilder temp = new StringBuilder();
        int iteration = 0;
        temp.append(toString());
        for (Stat stat : getStats()) {
            temp.append("\nIteration: ");
            temp.append(iteration);
            temp.append("\n\tConfigs: ");
            temp.append(stat.getNumberOfConfigurations());
            temp.append("\n\tTargets: ");
            temp.append(stat.getNumberOfTargets());
            temp.append("\n\tIteration duration: ");
            temp.append(stat.getDuration());
            temp.append("\n\tPlanning duration: ");
            temp.append(stat.getTotalDuration());
            temp.append("\n\tScore: ");
            temp.append(stat.getScore());
            temp.append("\n");
            iteration++;
        }
        return temp.toString();
    }

    /**
     * Sum of all stat scores; 0.0 when there are no stats.
     */
    public Double getScore() {
        Double score = 0.0;
        for (Stat stat : getStats()) {
            score += stat.getScore();
        }
        return score;
    }

    public String getPointingInfo() {
        StringBuilder temp = new StringBuilder();
        for (PlannedConfiguration config : getConfigs()) {
            for (PlannedExposure exposure : config.getExposures()) {
                temp.append(exposure.getDescription());
                temp.append("\n");
            }
        }
        return temp.toString();
    }

    /**
     * Compatible only when both plans are non-null, findCatalog returns the identical object
     * (compared with ==) for both, and their apa values are equal. Two null catalogs or two null
     * apa values also count as a match, and theta is not compared.
     */
    public static boolean arePlansCompatible(Plan p1, Plan p2) {
        if (p1 == null || p2 == null) {
            return false;
        }
        return p1.isSameCatalog(p2)
                && p1.isSameOrient(p2);
    }

    /**
     * Zips the plan stream with a second stream that skips the first plan, then requires every
     * resulting pair to be compatible.
     */
    public static boolean arePlansCompatible(Collection<Plan> plans) {
        return Tuple2.zip(plans.stream(), plans.stream().skip(1))
                .allMatch(tup -> arePlansCompatible(tup.getFirst(), tup.getSecond()));
    }

    private boolean isSameOrient(Plan other) {
        assert other != null;
        return Objects.equals(getApa(), other.getApa());
    }

    private boolean isSameCatalog(Plan other) {
        return other != null
                && this.findCatalog() == other.findCatalog();
    }

    /**
     * Copies this plan, prefixing each configuration name with the configuration's own name and this plan's name.
     */
    public Plan copyWithScopedConfigurationNames() {
        // The copy constructor puts the configuration's own name first and this plan's name after
        // " : ".
        return new Plan(this);
    }

    /**
     * Copies an exposure, prefixing its name with the given configuration name. Each distinct original Setup
     * is copied once and the copy is shared by all exposures that used it.
     */
    private static PlannedExposure cloneExposure(PlannedExposure exposure, Map<Setup, Setup> uniqueSetups, String configName) {
        final PlannedExposure copy = new PlannedExposure(exposure);
        // Concatenated without a separator: configName "A" and exposure name "Exp" give "AExp".
        copy.setName(configName + copy.getName());
        if (!uniqueSetups.containsKey(copy.setup)) {
            uniqueSetups.put(copy.setup, new Setup(copy.setup));
            // Numbered by the map's size after the insert, so the first distinct setup becomes
            // "Setup 1" and the third "Setup 3". A map passed in non-empty continues from its
            // current size.
            uniqueSetups.get(copy.setup).setName("Setup " + uniqueSetups.size());
        }
        copy.setup = uniqueSetups.get(copy.setup);
        return copy;
    }

    /**
     * Falls back to the plan's own apa both when there is no rule and when the rule's getApa
     * returns null, since Optional.map turns a null result into empty.
     */
    public Angle getPlanRuleApa() {
        return Optional.ofNullable(getPlanRule()).map(PlanRule::getApa).orElse(this.apa);
    }

    /**
     * Same fallback as getPlanRuleApa, applied to theta.
     */
    public Angle getPlanRuleTheta() {
        return Optional.ofNullable(getPlanRule()).map(PlanRule::getTheta).orElse(this.theta);
    }

    public void setOldDescription(String description) {
        oldDescription = description;
    }

    public String getOldDescription() {
        return oldDescription;
    }

    /**
     * Needs a non-null planner specification, which adds its own rows first. One "Error:" row then
     * follows per recorded error, in the order addError was called. Column names are set but not
     * printed.
     */
    public String getDescription() {
        TabularReportBuilder rval = new TabularReportBuilder();
        rval.appendColumns("Parameter", "Selection");
        rval.setIncludeColumnNames(false);
        getPlannerSpecification().addDescription(rval);
        errors.forEach(e -> rval.appendDataRow("Error:", e.text()));
        return rval.toString();
    }

    public PlanRule getPlanRule() {
        return planRule;
    }

    public void setPlanRule(PlanRule rule) {
        planRule = rule;
    }

    public PlannerSpecification<? extends MsaSlitlet, ? extends MsaSweetSpot> getPlannerSpecification() {
        return plannerSpecification;
    }

    public void setPlannerSpecification(PlannerSpecification<? extends MsaSlitlet, ? extends MsaSweetSpot> specification) {
        plannerSpecification = specification;
    }

    public SourceCatalog getCatalog() {
        return catalog;
    }

    public void setCatalog(SourceCatalog catalog) {
        this.catalog = catalog;
    }

    public SourceCatalog getPrimaryCatalog() {
        return primaryCatalog;
    }

    public void setPrimaryCatalog(SourceCatalog primaryCatalog) {
        this.primaryCatalog = primaryCatalog;
    }

    public SourceCatalog getFillerCatalog() {
        return fillerCatalog;
    }

    public void setFillerCatalog(SourceCatalog fillerCatalog) {
        this.fillerCatalog = fillerCatalog;
    }

    public Set<PlannedConfiguration> getConfigs() {
        return configs;
    }

    /**
     * New insertion-ordered set on each call. Equal exposures from different configurations are
     * kept once, which lowers the exposure count used by getNodPattern.
     */
    public Set<PlannedExposure> getExposures() {
        Set<PlannedExposure> exposures = new LinkedHashSet();
        for (PlannedConfiguration config : getConfigs()) {
            exposures.addAll(config.getExposures());
        }
        return exposures;
    }

    /**
     * Collected with toSet, so the result has no defined order.
     */
    public Set<GratingFilter> getGratingFilters() {
        return getConfigs().stream()
                .flatMap(config -> config.getGratingFilters().stream())
                .collect(Collectors.toSet());
    }

    /**
     * Stores the given set itself, so later changes the caller makes to it change this plan.
     */
    public void setConfigs(Set<PlannedConfiguration> configs) {
        this.configs = configs;
    }

    public Set<Stat> getStats() {
        return stats;
    }

    public void setStats(Set<Stat> stats) {
        this.stats = stats;
    }

    public Coords getReferencePointing() {
        return referencePointing;
    }

    public void setReferencePointing(Coords referencePointing) {
        this.referencePointing = referencePointing;
    }

    public Angle getApa() {
        return apa;
    }

    public void setApa(Angle apa) {
        this.apa = apa;
    }

    public Angle getTheta() {
        return theta;
    }

    public void setTheta(Angle theta) {
        this.theta = theta;
    }

    /**
     * Order of precedence: explicit primary catalog, then the first candidate set of the first
     * primary rule in the first group, then the plan's catalog.
     */
    public SourceCatalog findPrimaryCandidateSet() {
        if (primaryCatalog != null) {
            return primaryCatalog;
        }
        // Stream.ofNullable gives an empty stream when there is no rule. Primary rules with empty
        // candidate sets are passed over, and the fallback catalog may itself be null.
        return Stream.ofNullable(planRule)
                .flatMap(rule -> rule.getGroups().stream())
                .flatMap(group -> group.getPrimaries().stream())
                .flatMap(rule -> rule.getCandidateSets().stream())
                .findFirst()
                .orElse(getCatalog());
    }

    public SourceCatalog findFillerCandidateSet() {
        if (fillerCatalog != null) {
            return fillerCatalog;
        }
        // Unlike the primary lookup, there is no fallback to the plan's catalog. The result is
        // null when neither a filler catalog nor a filler-rule candidate set exists.
        return Stream.ofNullable(planRule)
                .flatMap(rule -> rule.getGroups().stream())
                .flatMap(group -> group.getFillers().stream())
                .flatMap(rule -> rule.getCandidateSets().stream())
                .findFirst()
                .orElse(null);
    }

    /**
     * Ignores primaryCatalog. Both paths return getCatalog() of a SourceCatalog rather than the
     * SourceCatalog itself. The rule path skips null candidate-set lists and null entries before
     * taking the first.
     */
    public SourceCatalog findCatalog() {
        if (getCatalog() != null) {
            return getCatalog().getCatalog();
        }
        return Stream.ofNullable(planRule)
            .flatMap(rule -> rule.getGroups().stream())
            .flatMap(group -> group.getPrimaries().stream())
            .map(TargetSetRule::getCandidateSets)
            .filter(Objects::nonNull)
            .flatMap(Collection::stream)
            .filter(Objects::nonNull)
            .map(SourceCatalog::getCatalog)
            .findFirst()
            .orElse(null);
    }

    /**
     * Returns the MsaSlitlet of any one exposure in this plan, or null if the plan has no exposures.
     */
    public MsaSlitlet findMsaSlitlet() {
        // Also gives null when the chosen exposure's setup returns a null slitlet, since
        // Optional.map yields empty.
        return getConfigs().stream()
                .flatMap(config -> config.getExposures().stream())
                .findAny()
                .map(exposure -> exposure.setup.getMsaSlitlet())
                .orElse(null);
    }

    public MsaSlitlet getNodPattern() {
        MsaSlitlet slitlet = findMsaSlitlet();
        // findMsaSlitlet already returns null for a plan with no exposures. The size checks also
        // keep the division below from running with zero configurations.
        if (getConfigs().isEmpty() || getExposures().isEmpty() || slitlet == null) {
            return null;
        }
        // Exposures per configuration; a single exposure means no nodding
        final int numberOfNods = getExposures().size() / getConfigs().size();
        // Integer division truncates: 6 distinct exposures over 3 configurations give 2 nods and
        // slitlet.getNodPattern(2), and 7 over 3 also give 2. Exactly 1 gives null.
        return (numberOfNods != 1) ? slitlet.getNodPattern(numberOfNods) : null;
    }

    public void addError(PlanError e) {
        this.errors.add(e);
    }

    /**
     * Read-only view of the live list: callers cannot add to it, but they do see errors added
     * later through addError.
     */
    public List<PlanError> getErrors() {
        return Collections.unmodifiableList(errors);
    }
}
