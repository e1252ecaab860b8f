/*
 * Holds the search-phase options of a plan as final values set once by the constructor, and writes
 * them as labelled rows into a TabularReportBuilder. equals compares all eight fields, and
 * hashCode mixes the same eight fields with a leading 13, so equal objects hash alike.
 * addDescription writes rows in a fixed order and leaves out the shuffle count unless Monte-Carlo
 * is enabled.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.utilities.io.TabularReportBuilder;

import java.util.Objects;

/**
 * Immutable search settings. The Integer and Double fields may be null. Their rows then show
 * toDescription of null.
 */
public class SearchParametersSpecification extends PlannerOptionSpecification {
	private final boolean fUseWeights;
	private final boolean fEnableMonteCarlo;
	private final Integer fMonteCarloShuffles;
	private final Double fSpectralOverlapThreshold;
	/**
	 * Kept as given, not copied, so equality and hashing of this object follow the map's own
	 * equals and hashCode.
	 */
	private final MsaShutterOffsetMap fSpectralOverlapShutterOffsetMap;
	private final Integer fNumberOfConfigurations;
	private final boolean fIgnoreStuckOpen;
	private final boolean fAllowMultiSourceShutters;

	/**
	 * No argument is checked. A null Integer, Double or map is stored as is and later handed to
	 * toDescription and Objects.equals.
	 */
	public SearchParametersSpecification(final boolean useWeights,
										 final boolean enableMonteCarlo,
										 final Integer monteCarloShuffles,
										 final Double spectralOverlapThreshold,
										 final MsaShutterOffsetMap spectralOverlapShutterOffsetMap,
										 final Integer numberOfConfigurations,
										 final boolean ignoreStuckOpen,
										 final boolean allowMultiSourceShutters) {
		fUseWeights = useWeights;
		fEnableMonteCarlo = enableMonteCarlo;
		fMonteCarloShuffles = monteCarloShuffles;
		fSpectralOverlapThreshold = spectralOverlapThreshold;
		fSpectralOverlapShutterOffsetMap = spectralOverlapShutterOffsetMap;
		fNumberOfConfigurations = numberOfConfigurations;
		fIgnoreStuckOpen = ignoreStuckOpen;
		fAllowMultiSourceShutters = allowMultiSourceShutters;
	}

	public boolean getUseWeights() {
		return fUseWeights;
	}

	public boolean getEnableMonteCarlo() {
		return fEnableMonteCarlo;
	}

	public Integer getMonteCarloShuffles() {
		return fMonteCarloShuffles;
	}

	public Double getSpectralOverlapThreshold() {
		return fSpectralOverlapThreshold;
	}

	public MsaShutterOffsetMap getSpectralOverlapShutterOffsetMap() {
		return fSpectralOverlapShutterOffsetMap;
	}

	public Integer getNumberOfConfigurations() {
		return fNumberOfConfigurations;
	}

	public boolean getIgnoreStuckOpen() {
		return fIgnoreStuckOpen;
	}

	public boolean getAllowMultiSourceShutters() {
		return fAllowMultiSourceShutters;
	}

	/**
	 * Objects.hash boxes the booleans and hashes a null field as 0, so unset values still give a
	 * stable hash.
	 */
	@Override
	public int hashCode() {
		// The spectral overlap map takes part through its own hashCode.
		return Objects.hash(13, fUseWeights, fEnableMonteCarlo, fMonteCarloShuffles, fSpectralOverlapThreshold, fSpectralOverlapShutterOffsetMap, fNumberOfConfigurations, fIgnoreStuckOpen, fAllowMultiSourceShutters);
	}

	@Override
	public boolean equals(Object obj) {
		// The pattern binds other only on a match. A null obj fails instanceof, so the method
		// returns false.
		if (!(obj instanceof SearchParametersSpecification other)) return false;

		// Primitive flags compare with ==, and boxed and map fields compare with Objects.equals.
		// For example, two specs whose shuffle counts are both null compare equal on that field,
		// while null against 5 does not.
		return fUseWeights == other.fUseWeights && fEnableMonteCarlo == other.fEnableMonteCarlo
				&& Objects.equals(fMonteCarloShuffles, other.fMonteCarloShuffles)
				&& Objects.equals(fSpectralOverlapThreshold, other.fSpectralOverlapThreshold)
				&& Objects.equals(fSpectralOverlapShutterOffsetMap, other.fSpectralOverlapShutterOffsetMap)
				&& Objects.equals(fNumberOfConfigurations, other.fNumberOfConfigurations)
				&& fIgnoreStuckOpen == other.fIgnoreStuckOpen && fAllowMultiSourceShutters == other.fAllowMultiSourceShutters;
	}

	@Override
	public void addDescription(TabularReportBuilder builder) {
		// These two rows are always written, whatever the values are.
		builder.appendDataRow("Use Weights", toDescription(getUseWeights()));
		builder.appendDataRow("Enable Monte-Carlo", toDescription(getEnableMonteCarlo()));
		// Shuffle count is shown only when Monte-Carlo is enabled. It is still hashed either way.
		if (getEnableMonteCarlo()) {
			builder.appendDataRow("Monte-Carlo Shuffles", toDescription(getMonteCarloShuffles()));
		}
		// Written whether or not Monte-Carlo is on, so these rows keep their place after any
		// shuffle row.
		builder.appendDataRow("Allow Multi Source Shutters", toDescription(getAllowMultiSourceShutters()));
		builder.appendDataRow("Ignore Stuck Open Shutters",toDescription(getIgnoreStuckOpen()));
		// These rows print whether or not the values are set. Their order here is the report
		// order.
		builder.appendDataRow("Number of Configuration", toDescription(getNumberOfConfigurations()));
		builder.appendDataRow("Spectral Overlap Shutter Offset Map",toDescription(getSpectralOverlapShutterOffsetMap()));
		builder.appendDataRow("Spectral Overlap Threshold",toDescription(getSpectralOverlapThreshold()));

	}

}
