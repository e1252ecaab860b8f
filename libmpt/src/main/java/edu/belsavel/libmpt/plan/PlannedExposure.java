/*
 * Describes one exposure within a planned configuration: its pointing and orientation, setup,
 * assigned targets and their total weight, candidate catalogs, offsets and nod number.
 * PlannedConfiguration sets the back-reference to the owning configuration through setConfig when
 * the exposure is added or replaced. The position, angle and filter getters all delegate to
 * PointingAndOrient, so they need a pointing to be set, which the no-argument constructor does not
 * do. getFixedSlitSource and findPrimarySource likewise depend on the owning configuration, and
 * findPrimarySource also needs metadata.
 */
package edu.belsavel.libmpt.plan;

import com.google.common.collect.ImmutableSet;

import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.Configuration.FixedSlit;
import edu.belsavel.libmpt.configuration.ConfigurationMetaData;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterOffset;
import edu.belsavel.libmpt.planner.NamedMsaObject;
import edu.belsavel.libmpt.planner.rules.Setup;
import edu.belsavel.libmpt.providers.MsaExposureInformation;
import edu.belsavel.util.angle.Angle;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

public class PlannedExposure extends NamedMsaObject implements MsaExposureInformation {

    private MsaCoords basePointing = null;
    private Double dispersionOffset = null;
    private Double spatialOffset = null;
    private ShutterOffset shutterOffset;

    private Set<? extends Source> targetSet = ImmutableSet.of();
    /**
     * Cached sum of the target weights, kept in step with targetSet only through setTargetSet and
     * the copy constructor.
     */
    private long targetSetWeight = 0;
    private int nodNumber = 0;

    public Setup setup;
    private PointingAndOrient pointing;
    /**
     * Owning configuration, used by getFixedSlitSource and findPrimarySource.
     */
    private PlannedConfiguration config;

    public Set<SourceCatalog> candidates;
    public ConfigurationMetaData metaData;

    public PlannedExposure() {
    }

    public PlannedExposure(Setup setup, PointingAndOrient pointingAndOrient) {
        this.setup = setup;
        this.pointing = pointingAndOrient;
    }

    /**
     * Shares references to the target set, setup, pointing, metadata and candidates. Base
     * pointing, dispersion and spatial offsets and the nod number are not copied, so they keep
     * their defaults of null, null and 0. The copied config still refers to the original's owner
     * until the owner calls setConfig.
     */
    public PlannedExposure(PlannedExposure source) {
        this.setName(source.getName());
        this.shutterOffset = source.shutterOffset;
        this.targetSet = source.targetSet;
        this.targetSetWeight = source.targetSetWeight;
        this.setup = source.setup;
        this.pointing = source.pointing;
        this.config = source.config;
        this.metaData = source.metaData;
        this.candidates = source.candidates;
    }

    /**
     * Set the Target Set that can be assigned to this Setup.
     */
    public void setTargetSet(Set<? extends Source> targetSet) {
        if (targetSet != null) {
            // Adds up the source weights, so targets weighing 2 and 5 give 7.
            this.targetSetWeight = targetSet.stream().mapToLong(t -> t.getWeight()).sum();
        } else {
            // A null set gives weight 0 and is stored as null, so getTargetSet can return null;
            // PlannedConfiguration.getTargetSet skips such exposures.
            this.targetSetWeight = 0;
        }
        this.targetSet = targetSet;
    }

    public Set<? extends Source> getTargetSet() {
        return targetSet;
    }

    public Optional<FixedSlit> getFixedSlitSource() {
        // Reads the owning configuration's short info, so config must be set before this is
        // called.
        return config.getFixedSlitInfo();
    }

    public long getTargetSetWeight() {
        return this.targetSetWeight;
    }

    public MsaCoords getBasePointing() {
        return basePointing;
    }

    public void setBasePointing(MsaCoords basePointing) {
        this.basePointing = basePointing;
    }

    public Double getDispersionOffset() {
        return dispersionOffset;
    }

    public Double getSpatialOffset() {
        return spatialOffset;
    }

    public void setDispersionOffset(Double dispersionOffset) {
        this.dispersionOffset = dispersionOffset;
    }

    public void setSpatialOffset(Double spatialOffset) {
        this.spatialOffset = spatialOffset;
    }

    public void setMetaData(ConfigurationMetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public MsaCoords getPosition() {
        // Returns the pointing's coordinates; like the other angle and filter getters, this needs
        // a non-null pointing.
        return pointing.getPointing();
    }

    public Setup getSetup() {
        return this.setup;
    }

    @Override
    public PointingAndOrient getPointingAndOrient() {
        return pointing;
    }

    @Override
    public Angle getV3Pa() {
        return pointing.getV3Pa();
    }

    public Angle getApa() {
        return pointing.getApa();
    }

    @Override
    public Angle getTheta() {
        return pointing.getTheta();
    }

    @Override
    public Filter getFilter() {
        return pointing.getFilter();
    }

    @Override
    public ConfigurationMetaData getMetaData() {
        return metaData;
    }

    public PlannedConfiguration getConfig() {
        return config;
    }

    public void setConfig(PlannedConfiguration config) {
        this.config = config;
    }

    /**
     * Find ALL the Candidates that were found for this Setup.
     */
    public Set<Source> getAllCandidates() {
        // Builds the union of all catalog candidates in iteration order, skipping null catalogs
        // and catalogs with no candidate list; it returns an empty set when none are present.
        Set<Source> allCandidates = new LinkedHashSet<>();
        if (candidates == null) {
            return allCandidates;
        }

        for (SourceCatalog cat : candidates) {
            if (cat == null || cat.getCandidates() == null) {
                continue;
            }

            allCandidates.addAll(cat.getCandidates());
        }
        return allCandidates;
    }

    /**
     * Set the Catalog set for this Setup.
     */
    public void setCandidates(Set<SourceCatalog> candidates) {
        this.candidates = candidates;
    }

    /**
     * Gets the ShutterOffset, if set. Otherwise 'null'
     */
    public ShutterOffset getShutterOffset() {
        return this.shutterOffset;
    }

    /**
     * Sets the Shutter Offset
     */
    public void setShutterOffset(ShutterOffset shutterOffset) {
        this.shutterOffset = shutterOffset;
    }

    /**
     * Return a String the summarizes this Setup
     */
    public String getDescription() {
        // Pointing RA and Dec are held in arcseconds, so dividing by 3600 gives degrees; an RA of
        // 36000 prints as 10.00000 with seven significant digits. The V3 position angle is printed
        // in degrees to three significant digits.
        return String.format("%s: %s,%s; Orient: %s; targetSetSize: %d",
                getName(),
                String.format("%.7g", this.pointing.getPointing().ra() / 3600.0),
                String.format("%.7g", this.pointing.getPointing().dec() / 3600.0),
                String.format("%.3g", this.pointing.getV3Pa().inDegrees()),
                this.getTargetSet().size());
    }

    /**
     *
     * @param targets the shutters to search
     * @return Returns the Primary driver for this setup.
     */
    public Source findPrimarySource(Collection<ShutterIndex> targets) {
        // Delegates to the metadata and passes the owning configuration, so both must be set.
        return getMetaData().findPrimarySource(targets, getConfig());
    }

    public void setPointingAndOrient(PointingAndOrient pointingAndOrient) {
        this.pointing = pointingAndOrient;
    }

    @Override
    public String toString() {
        return "Exposure: " + getName();
    }

    public int getNodNumber() {
        return this.nodNumber;
    }

    /**
     * @return The 'GratingFilter' of this Setup
     */
    public GratingFilter getGratingFilter() {
        // PlannedConfiguration.calculateGratingFilters reads this value for each exposure and
        // ignores nulls; a missing setup makes the call fail.
        return this.getSetup().getGratingFilter();
    }

    /**
     * Set the Nod Number
     */
    public void setNodNumber(int number) {
        this.nodNumber = number;
    }
}
