/*
 * Holds one planner run's settings as a mutable bundle of nested specification objects plus a plan
 * angle, an optional theta and a plan name, each filled in through its setter and read back by
 * planner code. Every member starts null except the name, which defaults to "Some Plan".
 * addDescription turns the bundle into report rows, calling each present section's own
 * addDescription in a fixed order and using the pointing mode to choose which search section is
 * shown. The type parameters tie the slitlet specification to the slitlet and sweet-spot types the
 * caller plans with.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.utilities.io.TabularReportBuilder;

import java.util.Objects;
import java.util.Optional;

/**
 * Slit and Sweet constrain only the stored SlitletSpecification; no other member uses them.
 */
public class PlannerSpecification<Slit extends MsaSlitlet, Sweet extends MsaSweetSpot> extends PlannerOptionSpecification {

	private Angle fPlanAngle = null;
	/**
	 * Null means theta is unset; unlike the other members it is exposed as an Optional, and the
	 * report prints the inherited NONE text for it.
	 */
	private Angle fTheta = null;
	private CandidateSpecification fCandidates = null;
	private MaskingSpecification fMaskingSpec = null;
	private WavelengthRangeSpecification fWavelengthRangeSpec = null;
	private SlitletSpecification<Slit, Sweet> fSlitSpec = null;
	private PointingSpecification fPointingSpec = null;
	private GratingSpecification gratingSpecification = null;
	private SearchGridSpecification fSearchGridSpec = null;
	private SlitSearchSpecification fSlitSearchSpec = null;
	private SearchParametersSpecification fSearchParameters = null;
	private String fPlanName = "Some Plan";

	public CandidateSpecification getCandidates() {
		return fCandidates;
	}

	public void setCandidates(CandidateSpecification candidates) {
		this.fCandidates = candidates;
	}

	public MaskingSpecification getMaskingSpecification() {
		return fMaskingSpec;
	}

	public void setMaskingSpecification(MaskingSpecification maskingSpecification) {
		fMaskingSpec = maskingSpecification;
	}

	public WavelengthRangeSpecification getWavelengthRangeSpecification() {
		return fWavelengthRangeSpec;
	}

	public void setWavelengthRangeSpecification(WavelengthRangeSpecification wavelengthRangeSpecification) {
		fWavelengthRangeSpec = wavelengthRangeSpecification;
	}

	public SlitletSpecification<Slit, Sweet> getSlitSpecification() {
		return fSlitSpec;
	}

	public void setSlitSpecification(SlitletSpecification<Slit, Sweet> slitSpecification) {
		fSlitSpec = slitSpecification;
	}

	public PointingSpecification getPointingSpecification() {
		return fPointingSpec;
	}

	public void setPointingSpecification(PointingSpecification pointingSpecification) {
		fPointingSpec = pointingSpecification;
	}

	public GratingSpecification getGratingSpecification() {
		return gratingSpecification;
	}

	public void setGratingSpecification(final GratingSpecification gratingSpecification) {
		this.gratingSpecification = gratingSpecification;
	}

	public SearchGridSpecification getSearchGridSpecification() {
		return fSearchGridSpec;
	}

	public void setSearchGridSpecification(SearchGridSpecification searchGridSpecification) {
		this.fSearchGridSpec = searchGridSpecification;
	}

	public SlitSearchSpecification getSlitSearchSpecification() {
		return fSlitSearchSpec;
	}

	public void setSlitSearchSpecification(SlitSearchSpecification slitSearchSpecification) {
		this.fSlitSearchSpec = slitSearchSpecification;
	}

	public SearchParametersSpecification getSearchParameters() {
		return fSearchParameters;
	}

	public void setSearchParameters(SearchParametersSpecification searchParameters) {
		this.fSearchParameters = searchParameters;
	}

	public Angle getPlanAngle() {
		return fPlanAngle;
	}

	public void setPlanAngle(Angle planAngle) {
		this.fPlanAngle = planAngle;
	}

	public Optional<Angle> getTheta() {return Optional.ofNullable(fTheta);}

	public void setTheta(Angle theta) {this.fTheta = theta;}

	public String getPlanName() {
		return fPlanName;
	}

	public void setPlanName(String planName) {
		this.fPlanName = planName;
	}

	@Override
	public int hashCode() {
		// Adds the member hashes to a constant; Objects.hashCode makes each null member contribute
		// 0, and because addition is commutative, swapping the values of two members of the same
		// type leaves the sum unchanged.
		return 34168 +
				Objects.hashCode(getPlanAngle()) +
				Objects.hashCode(getPlanName()) +
				Objects.hashCode(getSlitSpecification()) +
				Objects.hashCode(getPointingSpecification()) +
				Objects.hashCode(getGratingSpecification()) +
				Objects.hashCode(getSearchGridSpecification()) +
				Objects.hashCode(getSearchParameters()) +
				Objects.hashCode(getMaskingSpecification()) +
				Objects.hashCode(getWavelengthRangeSpecification()) +
				Objects.hashCode(getCandidates()) ;
	}

	@Override
	public boolean equals(Object obj) {
		// The check uses the raw type, so the erased generic arguments are never compared, and an
		// instance of a subclass can pass it.
		if (!(obj instanceof PlannerSpecification)) return false;

		var other = (PlannerSpecification) obj;
		// Each member is compared with Objects.equals, so two unset members count as equal and a
		// set member never equals an unset one.
		return Objects.equals(getPlanAngle(), other.getPlanAngle()) &&
				Objects.equals(getPlanName(), other.getPlanName()) &&
				Objects.equals(getSlitSpecification(), other.getSlitSpecification()) &&
				Objects.equals(getPointingSpecification(), other.getPointingSpecification()) &&
				Objects.equals(getGratingSpecification(), other.getGratingSpecification()) &&
				Objects.equals(getSearchGridSpecification(), other.getSearchGridSpecification()) &&
				Objects.equals(getSlitSearchSpecification(), other.getSlitSearchSpecification()) &&
				Objects.equals(getSearchParameters(), other.getSearchParameters()) &&
				Objects.equals(getMaskingSpecification(), other.getMaskingSpecification()) &&
				Objects.equals(getWavelengthRangeSpecification(), other.getWavelengthRangeSpecification()) &&
				Objects.equals(getCandidates(), other.getCandidates()) ;
	}

	@Override
	public void addDescription(TabularReportBuilder builder) {
		// Rows follow a fixed order: name, candidates, aperture position angle, theta, masking,
		// wavelength range, slitlet, pointing, the mode-chosen search section, grating, then
		// search parameters.
		builder.appendDataRow("Plan Name", getPlanName());
		// Absent sections are skipped rather than written as empty rows; the same Optional pattern
		// repeats for every nested section below.
		Optional.ofNullable(getCandidates()).ifPresent(c -> c.addDescription(builder));
		builder.appendDataRow("Aperture PA", getPlanAngle().toString());
		builder.appendDataRow("Theta", getTheta().map(Angle::toString).orElse(NONE));
		Optional.ofNullable(getMaskingSpecification()).ifPresent(c -> c.addDescription(builder));
		Optional.ofNullable(getWavelengthRangeSpecification()).ifPresent(c -> c.addDescription(builder));
		Optional.ofNullable(getSlitSpecification()).ifPresent(c -> c.addDescription(builder));
		Optional.ofNullable(getPointingSpecification()).ifPresent(c -> c.addDescription(builder));

		// The search section depends on the pointing mode: MOS_FS shows the slit search sources,
		// GRID_SEARCH shows the grid, and FIXED_POINTING shows neither because the pointing
		// section already listed its fixed pointings. With no pointing specification, neither
		// search section appears even when one is set.
		if (getPointingSpecification() != null) {
			if (getPointingSpecification().getPointingMode() == PointingSpecification.PointingMode.MOS_FS) {
				Optional.ofNullable(getSlitSearchSpecification()).ifPresent(c -> c.addDescription(builder));
			} else if (getPointingSpecification().getPointingMode() == PointingSpecification.PointingMode.GRID_SEARCH) {
				Optional.ofNullable(getSearchGridSpecification()).ifPresent(c -> c.addDescription(builder));
			}
		}
		Optional.ofNullable(getGratingSpecification()).ifPresent(c -> c.addDescription(builder));
		Optional.ofNullable(getSearchParameters()).ifPresent(c -> c.addDescription(builder));
	}

}
