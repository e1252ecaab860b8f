/*
 * Holds one planned MSA shutter configuration together with the exposures that use it, its driver
 * and filler sources, slitlet lists, optional mask and short info, and the conflict and sweet-spot
 * models applied to it. Exposures keep their insertion order, and each one gets a back-reference
 * to this object when it is added or replaced. The grating-filter set is rebuilt from the
 * exposures' setups on those same changes. Drivers and fillers can first be given as numeric ID
 * strings and later matched against a target list by resolveDrivers and resolveFillers. Validity
 * maps each exposure's targets through the MSA model to a shutter and requires that shutter to be
 * open in the current shutter configuration.
 */
package edu.belsavel.libmpt.plan;

import com.google.common.collect.ImmutableSet;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.Configuration.FixedSlit;
import edu.belsavel.libmpt.configuration.Configuration.Info;
import edu.belsavel.libmpt.configuration.Configuration.ModifiableConfiguration;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.libmpt.model.MsaModel;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.planner.NamedMsaObject;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.libmpt.planner.strategy.MsaSearchEngine;
import edu.belsavel.libmpt.providers.MsaConfigurationProvider;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import static java.util.stream.Collectors.toUnmodifiableSet;

public class PlannedConfiguration extends NamedMsaObject implements MsaConfigurationProvider<Configuration> {

    /**
     * Starts empty, and is replaced either by an immutable copy in setDrivers or by the matches
     * found in resolveDrivers.
     */
    private Set<? extends Source> drivers = ImmutableSet.of();
    /**
     * Parsed IDs waiting to be resolved: non-null only between setDriverIDs and resolveDrivers,
     * which clears it so the match happens once.
     */
    private List<Integer> driverNumbers = null;
    private Set<? extends Source> fillers = ImmutableSet.of();
    private List<Integer> fillerNumbers = null;
    /**
     * Starts empty; calculateGratingFilters falls back to its current value when no exposure
     * supplies a grating filter.
     */
    private final CosiObject<Set<GratingFilter>> fGratingFilters = new CosiObject<>(ImmutableSet.of());
    private MsaShutterConflictModel<? extends ShutterIndex> fShutterConflictModel = null;
    private MsaSweetSpot fShutterConstraint = null;
    private Info fInfo = null;
    private boolean fMasterBackgroundProcessing = false;
    /**
     * Slitlets computed without edges; singletonSlitlets holds those computed with edges, and the
     * includeEdges flag picks between the two.
     */
    private List<Collection<ShutterIndex>> slitlets;
    private List<Collection<ShutterIndex>> singletonSlitlets;
    private Mask mask;
    /**
     * Keeps exposures in insertion order; an exposure that is already present, as judged by
     * equals, is stored only once.
     */
    private final Set<PlannedExposure> exposures = new LinkedHashSet<>();
    private ModifiableConfiguration config;
    private final MsaModel<? extends ShutterIndex> fMsaModel;
    private final InstrumentModel<? extends ShutterIndex> fInstrumentModel;

    public PlannedConfiguration(InstrumentModel<? extends ShutterIndex> pInstrumentModel) {
        fMsaModel = pInstrumentModel.msaModel();
        fInstrumentModel = pInstrumentModel;
    }

    /**
     * Shares references with the original for drivers, fillers, pending ID lists, mask, slitlets,
     * models and info. Grating filters are set before the exposures so that
     * calculateGratingFilters can fall back to the copied set. Each exposure is copied, and
     * setExposures then points every copy at this object instead of the original. The shutter
     * configuration is copied through the instrument model, which must already be assigned at that
     * point.
     */
    public PlannedConfiguration(PlannedConfiguration copyThis) {
        this.setName(copyThis.getName());
        this.drivers = copyThis.drivers;
        this.fillers = copyThis.fillers;
        this.driverNumbers = copyThis.driverNumbers;
        this.fillerNumbers = copyThis.fillerNumbers;
        this.mask = copyThis.mask;
        this.slitlets = copyThis.slitlets;
        this.singletonSlitlets = copyThis.singletonSlitlets;
        this.fMsaModel = copyThis.fMsaModel;
        this.fInstrumentModel = copyThis.fInstrumentModel;
        this.fShutterConflictModel = copyThis.fShutterConflictModel;
        this.fMasterBackgroundProcessing = copyThis.getMasterBackground();
        this.fShutterConstraint = copyThis.fShutterConstraint;
        this.fInfo = copyThis.fInfo;
        this.fGratingFilters.set(copyThis.getGratingFilters());
        this.setExposures(copyThis.getExposures().stream().map(PlannedExposure::new).collect(Collectors.toList()));
        this.setConfig(fInstrumentModel.copyConfiguration(copyThis.getConfig()));
    }

    public boolean isPredefinedConfiguration() {
        return false;
    }

    @Override
    public boolean isSingleShutterSlitletConfiguration() {
        return false;
    }

    /**
     * Returns the union of all exposure target sets in exposure order, skipping null target sets;
     * with no exposures the result is an empty set that the caller may modify.
     */
    public Set<? extends Source> getTargetSet() {
        Set<Source> targets = new LinkedHashSet<>();
        if (getExposures() == null || getExposures().isEmpty()) {
            return targets;
        }

        for (PlannedExposure exposure : getExposures()) {
            Set<? extends Source> exposureTargets = exposure.getTargetSet();
            if (exposureTargets == null) {
                continue;
            }
            targets.addAll(exposureTargets);
        }
        return targets;
    }

    @Override
    public ModifiableConfiguration getShutterConfig() {
        return getConfig();
    }

    @Override
    public void setShutterConfig(ModifiableConfiguration pConfig, boolean includeEdges) {
        this.setConfig(pConfig);
        // Stores the configuration first, then recomputes its slitlets and files them under the
        // singleton or regular list according to includeEdges.
        this.setSlitletsInformation(MsaSearchEngine.forModel(fInstrumentModel).calculateConfigSlitlets(pConfig, includeEdges), includeEdges);
    }

    public Optional<Mask> getMask() {
        return Optional.ofNullable(mask);
    }

    public void setMask(Mask pMask) {
        mask = pMask;
    }

    /**
     * This method is used to set the slitlets information based on the configuration.
     *
     * @param pSlitlets Slitlets from the ConfigurationProvider.
     * @param pIncludeEdges flag to denote whether we're calculating singleton slitlets
     */
    public void setSlitletsInformation(List<Collection<ShutterIndex>> pSlitlets, boolean pIncludeEdges) {
        if (pIncludeEdges) {
            this.singletonSlitlets = pSlitlets;
        } else {
            this.slitlets = pSlitlets;
        }
    }

    public List<Collection<ShutterIndex>> getSlitletsInformation(boolean includeSingles) {
        // to maintain behavior if unset, be sure we return an empty list, NOT null
        List<Collection<ShutterIndex>> returnThis = includeSingles ? this.singletonSlitlets : this.slitlets;
        // Either list is null until setSlitletsInformation or setShutterConfig fills it.
        return returnThis == null ? List.of() : returnThis;
    }

    public Set<? extends Source> getDrivers() {
        return drivers;
    }

    public void setDrivers(Set<? extends Source> drivers) {
        // Stores an immutable copy, so later changes to the caller's set do not reach this object.
        this.drivers = ImmutableSet.copyOf(drivers);
    }

    public void setDriverIDs(List<String> driverNumbersAsString) {
        // Parses each string, so ["3", "17"] becomes [3, 17]; a non-numeric entry throws
        // NumberFormatException and leaves the previous list in place. The list is used by
        // resolveDrivers.
        this.driverNumbers = driverNumbersAsString.stream().map(Integer::parseInt).collect(Collectors.toList());
    }

    public Set<? extends Source> getFillers() {
        return fillers;
    }

    public void setFillers(Set<? extends Source> fillers) {
        this.fillers = ImmutableSet.copyOf(fillers);
    }

    public void setFillerIDs(List<String> fillerNumbersAsString) {
        this.fillerNumbers = fillerNumbersAsString.stream().map(Integer::parseInt).collect(Collectors.toList());
    }

    @Override
    public void setMasterBackground(boolean pBackground) {
        fMasterBackgroundProcessing = pBackground;
    }

    @Override
    public boolean getMasterBackground() {
        return fMasterBackgroundProcessing;
    }

    /**
     * Sets the back-reference and recomputes the grating filters; re-adding an exposure already
     * present still refreshes both.
     */
    public void addExposure(PlannedExposure exp) {
        this.exposures.add(exp);
        exp.setConfig(this);
        // adding or replacing an exposure must cause our configuration filter to update
        this.fGratingFilters.set(this.calculateGratingFilters());
    }

    /**
     * @return an immutable copy of the local set of exposures
     */
    public Set<PlannedExposure> getExposures() {
        // Callers cannot change the stored exposures through the returned set; they go through
        // addExposure or setExposures instead.
        return ImmutableSet.copyOf(this.exposures);
    }

    /**
     * Replace the local set of exposures and update the configuration filter set.
     *
     * @param exposures what to replace the local set of exposures with
     */
    public void setExposures(Collection<PlannedExposure> exposures) {
        this.setExposures(exposures, true);
    }

    /**
     * Use this only in situations where replacing the exposure data is ok
     *
     * @param exposures what to replace the local set of exposures with
     * @param updateFilters whether the configuration filter set needs to be updated
     */
    public void setExposures(Collection<PlannedExposure> exposures, boolean updateFilters) {
        // Clearing first makes this a full replacement, not a merge.
        this.exposures.clear();
        this.exposures.addAll(exposures);
        this.exposures.forEach(ex -> ex.setConfig(this));
        // With false, the previous grating-filter set stays even if the new exposures would give a
        // different one.
        if (updateFilters) {
            this.fGratingFilters.set(this.calculateGratingFilters());
        }
    }

    /**
     * Are the sources in this configuration located in valid Shutters?
     *
     * @return Returns 'true' if all the targets in the configuration are located
     * inside open shutters.
     */
    public boolean isValid() {
        // if no targets, then we are good
        return this.getExposures().stream().allMatch(this::sourcesAreInOpenShutters);

    }

    /**
     * allMatch is true on an empty target set, so an exposure with no targets passes, and isValid
     * is true when there are no exposures.
     */
    private boolean sourcesAreInOpenShutters(PlannedExposure ex) {
        return ex.getTargetSet().stream().allMatch(src -> sourceIsInOpenShutter(src, ex));
    }

    /**
     * Projects the source onto the MSA using the exposure's pointing and looks up the shutter
     * under that point. It gives false when either step finds nothing or when the shutter is
     * closed in the current configuration.
     */
    private boolean sourceIsInOpenShutter(Source src, PlannedExposure ex) {
        return fMsaModel.skyToMsa(src.getCoords(), ex.getPointingAndOrient()).flatMap(fMsaModel::findShutterForPoint)
                .map(index -> getShutterConfig().getShutterState(index).isOpen())
                .orElse(false);
    }

    public ModifiableConfiguration getConfig() {
        return config;
    }

    public void setConfig(ModifiableConfiguration config) {
        this.config = config;
    }

    public void resolveDrivers(List<Source> targetList) {
        if (driverNumbers != null) {
            // Keeps only targets whose ID appears in the pending list; IDs with no matching target
            // are dropped without notice.
            drivers = targetList.stream().filter(t -> driverNumbers.contains(t.getId())).collect(toUnmodifiableSet());
            // Clearing the list makes later calls leave drivers unchanged until setDriverIDs is
            // called again.
            driverNumbers = null;
        }
    }

    public void resolveFillers(List<Source> targetList) {
        if (fillerNumbers != null) {
            // Works the same way as resolveDrivers: it keeps the matching targets and clears the
            // pending ID list.
            fillers = targetList.stream().filter(t -> fillerNumbers.contains(t.getId())).collect(toUnmodifiableSet());
            fillerNumbers = null;
        }
    }

    public void setGratingFilters(Collection<? extends GratingFilter> pGratingFilters) {
        this.fGratingFilters.set(ImmutableSet.copyOf(pGratingFilters));
    }

    public Set<GratingFilter> getGratingFilters() {
        return fGratingFilters.get();
    }

    private Set<GratingFilter> calculateGratingFilters() {
        // Collects the distinct non-null grating filters of all exposures. For example, two
        // exposures sharing one filter give a one-element set.
        Set<GratingFilter> result = this.getExposures().stream()
                .map(PlannedExposure::getGratingFilter)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // When no exposure yields a filter, the current set is kept rather than being emptied.
        return result.isEmpty() ? this.fGratingFilters.get() : result;
    }

    /**
     * Configure a model of which shutters are excluded.
     */
    public void setShutterConflictModel(MsaShutterConflictModel<? extends ShutterIndex> pShutterConflictModel) {
        fShutterConflictModel = pShutterConflictModel;
    }

    public MsaShutterConflictModel<? extends ShutterIndex> getShutterConflictModel() {
        return fShutterConflictModel;
    }

    public void setShutterConstraint(MsaSweetSpot constraint) {
        fShutterConstraint = constraint;
    }

    public MsaSweetSpot getShutterConstraint() {
        return fShutterConstraint;
    }

    @Override
    public String toString() {
        // Falls back to the hash code so unnamed configurations can still be told apart in output.
        return getName() != null ? getName() : String.format("Name is null, hashcode is %s", this.hashCode());
    }

    /**
     * Any provider that is not a PlannedConfiguration always counts as different, and shutter
     * states are compared with equals on the shutters() values.
     */
    @Override
    public boolean diff(MsaConfigurationProvider<Configuration> other) {
        // True means "different". Only shutter states, name and master background are compared;
        // drivers, fillers and exposures are not.
        return !(other instanceof PlannedConfiguration) ||
                !Objects.equals(this.getShutterConfig().shutters(), other.getShutterConfig().shutters()) ||
                !Objects.equals(this.getName(), other.getName()) ||
                !Objects.equals(this.getMasterBackground(), other.getMasterBackground());
    }

    /**
     * Accept the short info about a Configuration model.
     */
    public void setInfo(Info pInfo) {
        fInfo = pInfo;
    }

    /**
     * If we have short info, return it here.
     */
    public Optional<Info> getInfo() {
        return Optional.ofNullable(fInfo);
    }

    /**
     * If we have short info and it's for a FixedSlit configuration, return it here.
     */
    public Optional<FixedSlit> getFixedSlitInfo() {
        // Empty when no info is set, and also when fixedSlit() returns null, because Optional.map
        // treats that case as empty.
        return getInfo().map(Info::fixedSlit);
    }
}
