package edu.belsavel.libmpt.plan;

import Jama.Matrix;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.MsaModel;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.utilities.SkyUtil;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.coords.Transform;

/**
 * Pointing, angles, offset and filter are fixed at construction; only the dispersion and spatial
 * steps can change later.
 */
public class PointingAndOrient {

    /**
     * System property. When it is set to "true", translatedTo keeps the existing V3PA instead of
     * recomputing it.
     */
    private static final String MPT_DISABLE_V3PA = "mpt.disable.v3pa";
    /**
     * This is "the" pointing, where "the" is a generalized informal "The". For example, this pointing might be the reference position of a
     * dither pattern.
     */
    private final MsaCoords pointing;
    private final Angle fV3Pa;
    private final Angle fApa;
    private final Angle theta;
    private int dispStep;
    private int spatStep;
    private final MsaPoint offset;
    private final Filter filter;
    private final Matrix inverseTelescopeMatrix;

    /**
     * Constructs necessary elements, including the inverse telescope matrix
     *
     * @param model The model (need for inverse telescope matrix construction)
     * @param pointing Final pointing (needed for inverse telescope matrix construction)
     * @param v3pa The V3 position angle
     * @param theta The rotation angle
     * @param filter The filter
     */
    public PointingAndOrient(MsaModel model, MsaCoords pointing, Angle v3pa, Angle theta, Filter filter) {
        // APA is derived from V3PA through the model; steps start at zero and the offset at the
        // origin.
        this(pointing, v3pa, model.v3paToApa(v3pa), theta, 0, 0, MsaPoint.ORIGIN, filter, model);
    }

    public PointingAndOrient(MsaModel model, Angle apa, MsaCoords pointing, Angle theta, Filter filter) {
        this(pointing, model.apaToV3pa(apa), apa, theta, 0, 0, MsaPoint.ORIGIN, filter, model);
    }

    public PointingAndOrient(MsaModel model, MsaCoords pointing, Angle v3pa, int dispStep, int spatialStep, MsaPoint offset, Angle theta,
            Filter filter) {
        this(pointing, v3pa, model.v3paToApa(v3pa), theta, dispStep, spatialStep, offset, filter, model);
    }

    private PointingAndOrient(MsaCoords pointing, Angle v3pa, Angle apa, Angle theta, int dispStep, int spatStep, MsaPoint offset, Filter filter,
            MsaModel<InstrumentModel.ShutterIndex> model) {
        // Null pointing, angles, offset or filter throw NullPointerException here.
        this.pointing = Preconditions.checkNotNull(pointing);
        this.fV3Pa = Preconditions.checkNotNull(v3pa);
        this.fApa = Preconditions.checkNotNull(apa);
        this.theta = Preconditions.checkNotNull(theta);
        this.dispStep = dispStep;
        this.spatStep = spatStep;
        this.offset = Preconditions.checkNotNull(offset);
        this.filter = Preconditions.checkNotNull(filter);
        // Must come last, because it reads the pointing and V3PA through their getters.
        inverseTelescopeMatrix = createInverseTelescopeAttitudeMatrix(model);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only pointing, V3PA and theta; APA, filter, steps, offset and the matrix
        // are ignored. hashCode uses the same three fields.
        return obj != null &&
                obj.getClass() == this.getClass() &&
                ((PointingAndOrient)obj).getPointing().equals(this.getPointing()) &&
                ((PointingAndOrient)obj).getV3Pa().equals(this.getV3Pa()) &&
                ((PointingAndOrient)obj).getTheta().equals(this.getTheta());
    }

    /**
     * Create the inverse telescope attitude matrix.
     */
    private Matrix createInverseTelescopeAttitudeMatrix(MsaModel model) {
        Coords msaCoords = model.getReferenceCoords();
        // Built from the model's reference coordinates, the pointing and the V3PA, then inverted.
        return Transform.createTelescopeAttitudeMatrix(msaCoords, getPointing().getCoords(), getV3Pa()).inverse();
    }

    /**
     * Translate the pointing, recalculating the V3Pa if necessary
     *
     * @param model The model used for the V3Pa correction
     * @param newPointing The new location of "the" pointing, informally defined
     * @return Returns a new translated Pointing and Orientation
     */
    public PointingAndOrient translatedTo(MsaModel model, MsaCoords newPointing) {
        Angle newV3Pa;
        // True only when the property holds "true", ignoring case.
        if (Boolean.getBoolean(MPT_DISABLE_V3PA)) {
            newV3Pa = fV3Pa;
        } else {
            // Starts from the V3PA re-derived from the stored APA, not from the stored V3PA.
            newV3Pa = SkyUtil.correctedV3PositionAngleAtOffsetUsingSequenceRotation(pointing, model.apaToV3pa(fApa), newPointing, model);
        }
        // The result has zero steps and an origin offset, and its APA is derived again from the
        // new V3PA.
        return new PointingAndOrient(model, newPointing, newV3Pa, theta, filter);
    }

    public Matrix getInverseTelescopeMatrix() {
        return inverseTelescopeMatrix;
    }

    @Override
    public String toString() {
        return "Pointing: " + this.pointing + " APA: " + this.fApa;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getPointing(), getV3Pa(), getTheta());
    }

    public Angle getRa() {
        // Pointing coordinates are stored in arcseconds.
        return Angle.arcsecs(getPointing().ra());
    }

    public Angle getDec() {
        return Angle.arcsecs(getPointing().dec());
    }

    public Angle getV3Pa() {
        return fV3Pa;
    }

    public Angle getApa() {
        return fApa;
    }

    public Filter getFilter() {
        return filter;
    }

    public MsaCoords getPointing() {
        return this.pointing;
    }

    public Angle getTheta() {
        return this.theta;
    }

    public void setDispStep(int num) {
        dispStep = num;
    }

    public int getDispStep() {
        return dispStep;
    }

    public void setSpatStep(int num) {
        spatStep = num;
    }

    public int getSpatStep() {
        return spatStep;
    }

    public MsaPoint getOffset() {
        return offset;
    }

}
