/*
 * Prints one value from each kind of PRD table through two managers. Most values come from the
 * manager that JwstPrdManager.getInstance returns. The NIRCam frame read time comes from a second
 * manager built here for one project. Each line pairs a fixed label with one lookup, so every
 * input is hard-coded: a 10 s slew, 1 degree, 20 arcsec, 7200 s, data mode 2, and fixed aperture
 * and filter names.
 */
package edu.belsavel.examples;

import edu.belsavel.apt.utilities.compatibility.Project;
import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.jwst.prd.JwstDitherTable;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.util.angle.Angle;

import java.awt.geom.Point2D;

/**
 * Prints one value of each kind of PRD table, from the bundled PRD or from the zip named by the
 * system property apt.prd.zip (or the environment variable APT_PRD_ZIP).
 */
public final class PrdExample {

  private PrdExample() {
  }

  public static void main(String[] args) {
    JwstPrdManager<?> prd = JwstPrdManager.getInstance();
    // The subarray tables answer per project; a PRD provider hands its projects to the manager.
    Project oss = new Project("OSS", "100.0", Project.VersionComparator.stringVersionComparator);
    // Unlike MsaInstrumentPrd, which passes a shutter map factory, this manager gets null in that
    // place, together with the oss project; the trailing braces make an anonymous subclass.
    JwstPrdManager<?> perProject = new JwstPrdManager<Object>(null, oss) {
    };

    System.out.println("PRD override zip given:            " + JwstPrdManager.prdOverrideSpecified());
    System.out.println("visit start overhead (s):          " + prd.getVisitStartOverheadDuration());
    System.out.println("max exposure time (s):             " + prd.getCurrentMaxExposureTime());
    System.out.println("visit slew overhead (s):           " + prd.getCurrentVisitSlewOverheadDuration());
    System.out.println("GS acq after a 10 s slew (s):      " + prd.getSlewBasedGuideStarAcqDuration(10));
    System.out.println("moving-target shadow (days):       " + prd.getMtShadowMinimumIntervalInDays());
    System.out.println("slew of 1 degree (s):              " + prd.getSlewDuration(Angle.degrees(1)));
    System.out.println("GS overhead of a 20\" dither (s):   " + prd.getGSOverhead(Angle.arcsecs(20), false));
    // 7200 seconds is the 2 hours in the label; the returned angle is converted to arcseconds.
    System.out.println("splitting distance, 2 h (arcsec):  " + prd.getSplittingDistance(7200).inArcsecs());
    System.out.println("frames of data mode 2:             " + prd.getNumFrames(2));
    // The project passed is oss, the same one perProject was built with.
    System.out.println("NIRCam FULL frame time (s):        " + perProject.getNirCamFrameReadTime("FULL", oss));
    System.out.println("NIRCam SUB64P user-facing name:    " + prd.getNirCamSubarrayUserFacingName("SUB64P"));
    System.out.println("NIRSpec apertures:                 " + prd.getSiafNamesByInstrumentName("NIRSpec", false));
    // V2Ref is read as a field of the named aperture and converted to arcseconds.
    System.out.println("NRS_S200A1 V2Ref (arcsec):         " + prd.getNamedAperture("NRS_S200A1").V2Ref.inArcsecs());
    System.out.println("NIRSpec MOS dither patterns:       "
        + JwstPrdManager.loadDitherFile(JwstDitherTable.JwstDitherFilePath.NIRSPEC_MOS).keySet());
    System.out.println("F100LP reference wavelength (m):   " + Filter.F100LP.getRefWavelength());
    // The MIRI slit aperture is looked up by name first, then its offset is asked for with the
    // CLEAR filter.
    Point2D.Double miri = prd.getMiriBoresightSciOffset(prd.getNamedAperture("MIRIM_SLIT"), Filter.CLEAR);
    System.out.println("MIRI slit boresight offset:        " + miri.x + ", " + miri.y);
    System.out.println("NIRCam coron offset x (arcsec):    " + prd.getCoronOffset("NRCA2_TAMASK210R").x);
    System.out.println("crowded field at l=1, b=1:         " + prd.isInCrowdedField(new Point2D.Double(1, 1)));
    System.out.println("FGS1 brightest fixed GS magnitude: " + prd.getGSFixedBrightestMag(1));
    // Only the number of regions is printed.
    System.out.println("NIRISS susceptibility regions:     " + prd.getNirissSusceptibilityRegions().size());
  }
}
