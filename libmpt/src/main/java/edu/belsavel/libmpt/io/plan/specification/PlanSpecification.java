/*
 * Serializable form of a plan, mapped for both JSON and XML. It holds plain values: name, angles
 * in degrees, a catalog reference, the reference pointing, and nested configuration
 * specifications. The Plan constructor flattens a plan into these fields. toPlan rebuilds a Plan
 * from them, resolving catalogs against the candidates the caller supplies and creating
 * configurations through PlannedConfigurationSpecification, which in turn builds each exposure.
 * Fields absent from the input stay null and are replaced by zero values, or skipped, during
 * rebuilding.
 */
package edu.belsavel.libmpt.io.plan.specification;

import com.fasterxml.jackson.annotation.JsonProperty;

import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlanError;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.planner.Stat;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "plan")
public class PlanSpecification {

    @JsonProperty
    @XmlAttribute
    private String instrument = "JWST/NIRSpec";

    @JsonProperty
    @XmlAttribute
    private String name;

    @JsonProperty
    @XmlAttribute
    private Double aperturePA;

    @JsonProperty
    @XmlAttribute
    private Double theta;

    @JsonProperty
    @XmlElement
    private CatalogSpecification catalog;

    @JsonProperty
    @XmlElement
    private CoordSpecification referencePointing;

    @JsonProperty
    @XmlElement(name = "config")
    private List<PlannedConfigurationSpecification> configs;

    @JsonProperty
    @XmlElement
    private Set<Stat> stats;

    @JsonProperty
    @XmlElement
    private List<PlanError> errors;

    @JsonProperty
    @XmlElement
    private PlannerSpecification plannerSpecification;

    /**
     * No-argument constructor for the JSON and XML mappers, which then fill the annotated fields.
     */
    public PlanSpecification() {
    }

    public PlanSpecification(Plan plan) {
        // Checked only when assertions are enabled; otherwise a null plan fails on the next call
        // with a NullPointerException.
        assert plan != null;

        // Plan details
        name = plan.getName();
        if (plan.getCatalog() != null) {
            // Records the catalog together with the primary and filler candidate sets found in the
            // plan, so that toPlan can pick them out of the candidates again.
            catalog = new CatalogSpecification(
                    plan.getCatalog(),
                    plan.findPrimaryCandidateSet(),
                    plan.findFillerCandidateSet());
        }
        if (plan.getReferencePointing() != null) {
            referencePointing = new CoordSpecification(plan.getReferencePointing());
        }
        if (plan.getApa() != null) {
            aperturePA = plan.getApa().inDegrees();
        }
        if (plan.getTheta() != null) {
            theta = plan.getTheta().inDegrees();
        }

        // Planned Configurations
        if (plan.getConfigs() != null) {
            configs = plan.getConfigs().stream()
                    .map(PlannedConfigurationSpecification::new)
                    .collect(Collectors.toList());
        }

        // Errors, stats and planner settings are stored as the plan returns them, with no
        // conversion.
        errors = plan.getErrors();
        stats = plan.getStats();
        plannerSpecification = plan.getPlannerSpecification();
    }

    public Plan toPlan(InstrumentModel instrument, Collection<SourceCatalog> candidateCatalogs) {
        assert instrument != null;
        assert candidateCatalogs != null;

        Plan plan = new Plan();
        plan.setName(name);

        // Missing pointing or angles default to zero, so input without them still yields a plan;
        // e.g. no aperturePA gives an APA of 0 degrees.
        Coords coords = referencePointing != null ? referencePointing.toCoords() : Coords.ZERO;
        Angle apa = aperturePA != null ? Angle.degrees(aperturePA) : Angle.ZERO;
        Angle theta = this.theta != null ? Angle.degrees(this.theta) : Angle.ZERO;

        plan.setReferencePointing(coords);
        plan.setApa(apa);
        plan.setTheta(theta);

        SourceCatalog catalog = null;
        Set<SourceCatalog> stCatalogs = new HashSet<>();
        // Catalogs are resolved before configurations are built, because each exposure computes
        // its target set from catalog and stCatalogs.
        if (this.catalog != null) {
            // When the specification has no catalog, catalog stays null and the configurations get
            // no drivers or fillers.
            catalog = this.catalog.getCatalog(candidateCatalogs);

            plan.setCatalog(catalog);
            plan.setPrimaryCatalog(this.catalog.getPrimaryCatalog(candidateCatalogs).orElse(null));
            plan.setFillerCatalog(this.catalog.getFillerCatalog(candidateCatalogs).orElse(null));

            if (plan.getPrimaryCatalog() != null) {
                stCatalogs.add(plan.getPrimaryCatalog());
            }
            if (plan.getFillerCatalog() != null) {
                stCatalogs.add(plan.getFillerCatalog());
            }
        }


        // One conflict model, built from the stored planner settings, is shared by every
        // configuration.
        MsaShutterConflictModel shutterConflictModel = instrument.makeShutterConflictModel(plannerSpecification);

        plan.setConfigs(getPlannedConfigurations(instrument, shutterConflictModel, coords, apa, theta, catalog, stCatalogs));

        plan.setStats(stats);

        // errors is null when the input lacks it; otherwise each error is added one at a time.
        if (this.errors != null) {
            this.errors.forEach(plan::addError);
        }

        // Plan planner specification
        plan.setPlannerSpecification(plannerSpecification);
        return plan;
    }

    private LinkedHashSet<PlannedConfiguration> getPlannedConfigurations(InstrumentModel instrument,
                                                                         MsaShutterConflictModel shutterConflictModel,
                                                                         Coords coords,
                                                                         Angle apa,
                                                                         Angle theta,
                                                                         SourceCatalog catalog,
                                                                         Set<SourceCatalog> stCatalogs) {
        // The APA is converted to V3PA once here; each exposure then corrects it for its own
        // offset from the reference pointing.
        Angle v3pa = instrument.msaModel().apaToV3pa(apa);
        // A null configs list yields an empty set; the LinkedHashSet keeps file order and keeps
        // only the first of any configurations that are equal under PlannedConfiguration.equals.
        return Stream.ofNullable(configs).flatMap(List::stream)
                .map(c -> c.toPlannedConfiguration(
                        instrument,
                        shutterConflictModel,
                        coords,
                        v3pa,
                        theta,
                        catalog,
                        stCatalogs))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
