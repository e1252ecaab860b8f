/*
 * Serializable form of one planned MSA configuration: name, initial-state version, info,
 * master-background flag, open slitlets, exposures, and the IDs of primary and filler sources. The
 * package-private constructor flattens a PlannedConfiguration and sorts the source IDs.
 * toPlannedConfiguration reverses this, rebuilding the shutter configuration from the slitlets
 * before it builds exposures, since each exposure reads that configuration to find its targets.
 * Source IDs are resolved against the catalog passed in.
 */
package edu.belsavel.libmpt.io.plan.specification;

import com.fasterxml.jackson.annotation.JsonProperty;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.Configuration.ModifiableConfiguration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "config")
public class PlannedConfigurationSpecification {

    /**
     * Passed both when slitlets are read out and when they are set back, so export and import use
     * the same slitlet grouping.
     */
    private static final boolean sSingletonSlitlets = false;

    @JsonProperty
    @XmlAttribute
    private String name;

    @JsonProperty
    @XmlAttribute
    private String version;

    @JsonProperty
    @XmlAttribute
    private Configuration.Info info;

    @JsonProperty
    @XmlAttribute
    private boolean masterBackground;

    @JsonProperty
    @XmlElement(name = "slitlet")
    private List<PlannedSlitletSpecification> slitlets;

    @JsonProperty
    @XmlElement(name = "exposure")
    private List<PlannedExposureSpecification> exposures;

    @JsonProperty
    @XmlList
    private List<Integer> primaryIds;

    @JsonProperty
    @XmlList
    private List<Integer> fillerIds;

    public PlannedConfigurationSpecification() {
    }

    PlannedConfigurationSpecification(PlannedConfiguration plannedConfiguration) {
        assert plannedConfiguration != null;

        name = plannedConfiguration.getName();
        // Only the version of the initial state is saved, not the shutter states; on import the
        // configuration is rebuilt from this version plus the slitlets.
        version = plannedConfiguration.getConfig().getVersionOfInitialState();
        info = plannedConfiguration.getInfo().orElse(null);
        masterBackground = plannedConfiguration.getMasterBackground();
        // Left null when the configuration reports no slitlets, which toPlannedConfiguration then
        // treats as an empty list.
        if (plannedConfiguration.getSlitletsInformation(sSingletonSlitlets)  != null) {
            slitlets = plannedConfiguration.getSlitletsInformation(sSingletonSlitlets).stream()
                    .map(PlannedSlitletSpecification::new)
                    .collect(Collectors.toList());
        }
        if (plannedConfiguration.getExposures() != null) {
            exposures = plannedConfiguration.getExposures().stream()
                    .map(PlannedExposureSpecification::new)
                    .collect(Collectors.toList());
        }

        // IDs are sorted so the same set of sources always writes the same list.
        primaryIds = plannedConfiguration.getDrivers().stream()
                .map(Source::getId)
                .sorted()
                .collect(Collectors.toList());
        fillerIds = plannedConfiguration.getFillers().stream()
                .map(Source::getId)
                .sorted()
                .collect(Collectors.toList());
    }

    PlannedConfiguration toPlannedConfiguration(InstrumentModel instrument,
                                                MsaShutterConflictModel msaShutterConflictModel,
                                                Coords coords,
                                                Angle v3pa,
                                                Angle theta,
                                                SourceCatalog catalog,
                                                Set<SourceCatalog> stCatalogs) {

        PlannedConfiguration result = new PlannedConfiguration(instrument);

        result.setName(name);
        result.setMasterBackground(masterBackground);
        result.setInfo(info);

        // Slitlets are converted once, and the same list feeds both the slitlet information and
        // the shutter configuration.
        List<Collection<ShutterIndex>> slitletInformation = getSlitletsInformation(instrument);
        result.setSlitletsInformation(slitletInformation, sSingletonSlitlets);
        // The configuration must be set before exposures are built: getPlannedExposures passes
        // result on, and each exposure computes its target set from result.getConfig().
        result.setConfig(makeConfiguration(instrument, slitletInformation));

        result.setExposures(getPlannedExposures(instrument, result, coords, v3pa, theta, catalog, stCatalogs));

        // Without a catalog, drivers and fillers are left unset.
        if (catalog != null) {
            // IDs for which the catalog returns null are dropped; e.g. primaryIds [3, 7] with only
            // source 3 found gives one driver.
            result.setDrivers(Stream.ofNullable(primaryIds)
                    .flatMap(List::stream)
                    .map(catalog::getSource)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet()));
            result.setFillers(Stream.ofNullable(fillerIds)
                    .flatMap(List::stream)
                    .map(catalog::getSource)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet()));
        }

        // Plan shutter conflict type
        result.setShutterConflictModel(msaShutterConflictModel);

        return result;
    }

    private List<Collection<ShutterIndex>> getSlitletsInformation(InstrumentModel instrument) {
        // Each slitlet specification becomes a collection of shutter indices through toSlitlet; a
        // null list gives an empty list.
        return Stream.ofNullable(slitlets).flatMap(List::stream)
                .map(s -> s.toSlitlet(instrument))
                .collect(Collectors.toList());
    }

    private LinkedHashSet<PlannedExposure> getPlannedExposures(InstrumentModel instrument,
                                                               PlannedConfiguration plannedConfiguration,
                                                               Coords coords,
                                                               Angle v3pa,
                                                               Angle theta,
                                                               SourceCatalog catalog,
                                                               Set<SourceCatalog> stCatalogs) {

        // All exposures receive the same configuration, pointing and catalogs; the LinkedHashSet
        // keeps file order.
        return Stream.ofNullable(exposures).flatMap(List::stream)
                .map(e -> e.toPlannedExposure(
                        instrument,
                        plannedConfiguration,
                        coords,
                        v3pa,
                        theta,
                        catalog,
                        stCatalogs))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private ModifiableConfiguration makeConfiguration(InstrumentModel instrument,
                                                      List<Collection<ShutterIndex>> slitletsInfo) {
        // Starts from the instrument's configuration for the saved version, then opens every
        // shutter of every slitlet; shutters outside the slitlets keep their initial state.
        ModifiableConfiguration configuration = instrument.makeConfiguration(version);
        slitletsInfo.forEach(collection -> collection.forEach(index -> configuration.setShutterState(index, ShutterState.OPEN)));
        return configuration;
    }

}
