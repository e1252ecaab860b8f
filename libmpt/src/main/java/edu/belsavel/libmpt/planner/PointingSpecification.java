/*
 * Holds the apa, theta and reference pointing as an immutable value, each rejected if null at
 * construction, and derives the v3pa from the apa through the MSA model on each call. Equality and
 * hashing use only those three stored values, so two instances built with different models still
 * compare equal and hash alike.
 */
package edu.belsavel.libmpt.planner;

import com.google.common.base.Preconditions;

import edu.belsavel.libmpt.model.MsaModel;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.Objects;

public class PointingSpecification {

  private final MsaModel fMsaModel;
  private final Angle fApa;
  private final Angle fTheta;
  private final Coords fReferencePointing;

  public PointingSpecification(MsaModel msaModel, Angle apa, Angle theta, Coords referencePointing) {
    fMsaModel = msaModel;

    // checkNotNull throws NullPointerException on null and otherwise returns the argument, so each
    // check and assignment happen in one step.
    fApa = Preconditions.checkNotNull(apa);

    fTheta = Preconditions.checkNotNull(theta);

    fReferencePointing = Preconditions.checkNotNull(referencePointing);
  }

  public Angle getApa() {
    return fApa;
  }

  public Angle getV3pa() {
    // Computed on each call rather than stored, so the result depends on the model passed to the
    // constructor.
    return fMsaModel.apaToV3pa(fApa);
  }

  public Angle getTheta() {
    return fTheta;
  }

  public Coords getReferencePointing() {
    return fReferencePointing;
  }

  @Override
  public int hashCode() {
    // The model is left out here to stay consistent with equals, which also ignores it.
    return Objects.hash(fApa, fTheta, fReferencePointing);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof PointingSpecification)) {
      return false;
    }

    PointingSpecification that = (PointingSpecification) obj;
    return
        Objects.equals(this.fApa, that.fApa) &&
        Objects.equals(this.fTheta, that.fTheta) &&
        Objects.equals(this.fReferencePointing, that.fReferencePointing);
  }

}
