/*
 * Holds the settings of one observation rule as mutable properties and renders some of them as
 * short text. Most fields are boxed and start as null. The sampling flag, the contamination flag,
 * the nod flag and the contamination-rule set have defaults. Setters store the references they are
 * given as passed. getDescription builds its text from the getters, skips the slitlet, pattern and
 * constraint sections when they are null or empty, and reuses getConstraintsDescription for the
 * constraint section.
 */
package edu.belsavel.libmpt.planner.rules;

import com.google.common.collect.ImmutableSet;

import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.planner.NamedMsaObject;

import java.util.List;
import java.util.Set;

public class ObservationRule extends NamedMsaObject {
    /**
     * Read and written through getExtendedSourceAreaSampling and setExtendedSourceAreaSampling;
     * starts false.
     */
    private Boolean allowGratingAndExtendedSourceAreaSampling = false;
    private Integer maxSecondsInTheSameRow;
    private Integer maxNumberOfExposures;
    /**
     * Starts as an empty immutable set, so the getter returns a non-null set until a setter call
     * replaces it, and this default set rejects mutation.
     */
    private Set<ContaminationRule> contaminationRules = ImmutableSet.of();
    private Double sweetSpotTolerance;
    private Double maxDistanceForTargetAcqusitions;
    private List<InstrumentModel.ShutterOffset> slitlet;
    private MsaSlitlet nodPattern;
    private List<InstrumentModel.ShutterOffset> slitletPattern;
    private List<MsaCoords> fFixedPointings;
    private Integer minPointings;
    private List<MsaConstraintFactory.MsaConstraint> constraints;
    /**
     * Nodding defaults to true and contamination defaults to false; both are boxed, so a setter
     * can also store null.
     */
    private Boolean shouldNod = true;
    private Boolean allowContamination = false;

    public Boolean getExtendedSourceAreaSampling() { return allowGratingAndExtendedSourceAreaSampling; }
    public void setExtendedSourceAreaSampling(Boolean allowGratingAndExtendedSourceAreaSampling) { this.allowGratingAndExtendedSourceAreaSampling = allowGratingAndExtendedSourceAreaSampling; }

    public Integer getMaxSecondsInTheSameRow() {
        return this.maxSecondsInTheSameRow;
    }
    public void setMaxSecondsInTheSameRow(Integer maxSecondsInTheSameRow) {
        this.maxSecondsInTheSameRow = maxSecondsInTheSameRow;
    }

    public Integer getMaxNumberOfExposures() {
        return this.maxNumberOfExposures;
    }
    public void setMaxNumberOfExposures(Integer maxNumberOfExposures) {
        this.maxNumberOfExposures = maxNumberOfExposures;
    }

    public Set<ContaminationRule> getContaminationRules() {
        return this.contaminationRules;
    }
    public void setContaminationRules(Set<ContaminationRule> contaminationRules) {
        this.contaminationRules = contaminationRules;
    }

    public Double getSweetSpotTolerance() {
        return sweetSpotTolerance;
    }
    public void setSweetSpotTolerance(Double sweetSpotTolerance) {
        this.sweetSpotTolerance = sweetSpotTolerance;
    }

    public Double getMaxDistanceForTargetAcqusitions() {
        return this.maxDistanceForTargetAcqusitions;
    }
    public void setMaxDistanceForTargetAcqusitions(Double maxDistanceForTargetAcqusitions) {
        this.maxDistanceForTargetAcqusitions = maxDistanceForTargetAcqusitions;
    }

    public List<InstrumentModel.ShutterOffset> getSlitlet() {
        return this.slitlet;
    }
    public void setSlitlet(List<InstrumentModel.ShutterOffset> slitlet) {
        this.slitlet = slitlet;
    }

    public MsaSlitlet getNodPattern() {
        return this.nodPattern;
    }
    public void setNodPattern(MsaSlitlet nodPattern) {
        this.nodPattern = nodPattern;
    }

    public List<InstrumentModel.ShutterOffset> getSlitletPattern() {
        return this.slitletPattern;
    }
    public void setSlitletPattern(List<InstrumentModel.ShutterOffset> slitletPattern) {
        this.slitletPattern = slitletPattern;
    }

    public List<MsaCoords> getFixedPointings() {
        return this.fFixedPointings;
    }
    public void setFixedPointings(List<MsaCoords> pointingList) {
        this.fFixedPointings = pointingList;
    }

    public Integer getMinPointings() {
        return minPointings;
    }
    public void setMinPointings(Integer minPointings) {
        this.minPointings = minPointings;
    }

    public List<MsaConstraintFactory.MsaConstraint> getConstraints() {
        return constraints;
    }
    public void setConstraints(List<MsaConstraintFactory.MsaConstraint> constraints) {
        this.constraints = constraints;
    }

    public Boolean getShouldNod() {
        return shouldNod;
    }
    public void setShouldNod(Boolean shouldNod) {
        this.shouldNod = shouldNod;
    }

    public Boolean getAllowContamination() {return this.allowContamination; }
    public void setAllowContamination(Boolean allowContamination) { this.allowContamination = allowContamination; }

    /**
     * Writes each pattern offset as (dispersion,spatial) with nothing between entries, so two
     * offsets give "(a,b)(c,d)". The pattern is iterated directly, so it must be set before
     * calling; an empty pattern yields an empty string.
     */
    public String getSlitletPatternDescription() {
        StringBuilder desc = new StringBuilder();
        for (InstrumentModel.ShutterOffset offset: this.getSlitletPattern()) {
            desc.append("(");
            desc.append(offset.getDispersionOffset());
            desc.append(",");
            desc.append(offset.getSpatialOffset());
            desc.append(")");
        }
        return desc.toString();
    }

    /**
     * Wraps each constraint's toString in single quotes followed by a space, so constraints A and
     * B give "'A' 'B' " with a trailing space. The list is iterated directly, so it must be set
     * before calling; an empty list yields an empty string.
     */
    public String getConstraintsDescription() {
        StringBuilder desc = new StringBuilder();
        for (MsaConstraintFactory.MsaConstraint constraint: this.getConstraints()) {
            desc.append("'");
            desc.append(constraint);
            desc.append("' ");
        }
        return desc.toString();
    }

    /**
     * Builds a summary in the fixed order slitlet, slitlet pattern, sweet spot, constraints, with
     * each section ending in "; ". For example, a one-offset slitlet, no pattern, a 0.5 tolerance
     * and constraint A give "Slitlet: (d,s); Sweet Spot: 0.5; Constraints: 'A' ; ".
     */
    public String getDescription() {

        StringBuilder desc = new StringBuilder();

        if (this.getSlitlet() != null && !this.getSlitlet().isEmpty()) {
            desc.append("Slitlet: ");
            for (InstrumentModel.ShutterOffset offset: this.getSlitlet()) {
                desc.append("(");
                desc.append(offset.getDispersionOffset());
                desc.append(",");
                desc.append(offset.getSpatialOffset());
                desc.append(")");
            }
            desc.append("; ");
        }

        // Repeats the loop of getSlitletPatternDescription, but only after the null and empty
        // check, so an unset pattern is skipped here rather than iterated.
        if (this.getSlitletPattern() != null && !this.getSlitletPattern().isEmpty()) {
            desc.append("Slitlet Pattern: ");
            for (InstrumentModel.ShutterOffset offset: this.getSlitletPattern()) {
                desc.append("(");
                desc.append(offset.getDispersionOffset());
                desc.append(",");
                desc.append(offset.getSpatialOffset());
                desc.append(")");
            }
            desc.append("; ");
        }

        // The sweet-spot section is always written; an unset tolerance appears as "null" because
        // StringBuilder prints a null reference that way.
        desc.append("Sweet Spot: ");
        desc.append(this.getSweetSpotTolerance());
        desc.append("; ");

        if (this.getConstraints() != null && !this.getConstraints().isEmpty()) {
            desc.append("Constraints: ");
            desc.append(this.getConstraintsDescription() + "; ");
        }

        return desc.toString();
    }
}
