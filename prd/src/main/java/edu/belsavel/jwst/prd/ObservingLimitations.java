/*
 * Holds observing limits read once from a single XML element. The constructor calls getters
 * inherited from XmlReadSupport with one tag name per field, so each value becomes a final field
 * fixed for the object's life. A field is parsed as int or double according to which getter fills
 * it. The two private overloads add a fallback value for when a getter throws
 * IllegalStateException.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.util.XmlReadSupport;

import org.w3c.dom.Element;

public class ObservingLimitations extends XmlReadSupport {

	/**
	 * Callers read the public fields directly; because they are final primitives, no getter or
	 * copy is needed.
	 */
	public final double fMaxExposureTime;
	public final double fMiriMaxExposureTime;
	public final double fTsoMaxExposureDuration;
	public final double fTsoMaxVisitDuration;
	public final double fTsoMaxNonIntDuration;
	public final double fMaxVisitTime;
	/**
	 * Read with getIntValue, unlike the other visit durations, which use getDoubleValue.
	 */
	public final int fNircamPilMaxVisitDuration;
	public final double fMaximumObservationDuration;
	public final double fMinimumTimingWindowWithoutOverhead;
	public final double fMinimumTooResponseTimeWithoutOverhead;
	public final double fTooDisruptiveTriggerTime;
	public final double fMinimumTooResponseTime;
	public final double fMaximumNonInterruptibleTime;
	public final int fMaximumLinkSet;
	public final double fMinimumSchedulingWindow;
	public final double fMaxAcqDistance;
	public final double fRealtimeNormalContactDuration;
	public final double fRealtimeMaximumContactDuration;
	/**
	 * The NIRSpec lamp limits are public ints, while the MIRI lamp limits further down are
	 * package-private.
	 */
	public final int fNirspecLineLampMaximumOnTime;
	public final int fNirspecCalLampMaximumOnTime;
	public final double fMovingTargetSplittingDistance;
	public final double fDataVolumeIdPlusAcqOverhead;
	public final double fDataRateFineGuideOverhead;
	public final double fDataRateTrackOverhead;
	public final double fDataVolumePacketizationOverheadFactor;
	public final int fMiriReadoutSettlingDuration;
	public final int fMaxNumFramesPerExposure;
	public final int fNircamCoronMaxIntegrationDuration;
	final int fDataVolumeExcessLower;
	final int fDataVolumeExcessMiddle;
	final int fDataVolumeExcessUpper;
	final double fSustainableDownlinkRate;
	final int fMiriMaxLampOnDurationSingle;
	final int fMiriMaxLampOnDurationDual;

	/**
	 * No assignment depends on another, so the order only decides which failing tag stops
	 * construction first; any getter that throws aborts the constructor and no partly filled
	 * object is returned.
	 */
	public ObservingLimitations(Element inputElement) {
		fMaxExposureTime = getDoubleValue(inputElement, "max_exposure_duration");
		fMiriMaxExposureTime = getDoubleValue(inputElement, "max_integration_duration_miri");
		fTsoMaxExposureDuration = getDoubleValue(inputElement, "max_exposure_duration_time_series");
		fTsoMaxVisitDuration = getDoubleValue(inputElement, "max_visit_duration_time_series");
		fTsoMaxNonIntDuration = getDoubleValue(inputElement, "max_non_interruptible_duration_time_series");
		fMaxVisitTime = getDoubleValue(inputElement, "max_visit_duration");
		fNircamPilMaxVisitDuration = getIntValue(inputElement, "max_visit_duration_nircam_pil");
		fMaximumObservationDuration = getDoubleValue(inputElement, "max_observation_duration");
		fMinimumTimingWindowWithoutOverhead = getDoubleValue(inputElement, "min_timing_window_without_overhead");
		fMinimumTooResponseTimeWithoutOverhead = getDoubleValue(inputElement, "min_too_response_time_without_overhead");
		fTooDisruptiveTriggerTime = getDoubleValue(inputElement, "too_disruptive_trigger_duration");
		fMinimumTooResponseTime = getDoubleValue(inputElement, "min_too_response_time");
		fMaximumNonInterruptibleTime = getDoubleValue(inputElement, "max_non_interruptible_duration");
		fMaximumLinkSet = getIntValue(inputElement, "max_link_set");
		fMinimumSchedulingWindow = getDoubleValue(inputElement, "min_scheduling_window");
		fMaxAcqDistance = getDoubleValue(inputElement, "max_acq_distance");
		fRealtimeNormalContactDuration = getDoubleValue(inputElement, "realtime_normal_contact_duration");
		fRealtimeMaximumContactDuration = getDoubleValue(inputElement, "realtime_max_contact_duration");
		fNirspecLineLampMaximumOnTime = getIntValue(inputElement, "max_lamp_on_duration_nirspec_line");
		fNirspecCalLampMaximumOnTime = getIntValue(inputElement, "max_lamp_on_duration_nirspec_calibration");
		fMovingTargetSplittingDistance = getDoubleValue(inputElement, "moving_target_splitting_distance");
		fDataVolumeIdPlusAcqOverhead = getDoubleValue(inputElement, "data_volume_id_plus_acq_overhead");
		fDataRateFineGuideOverhead = getDoubleValue(inputElement, "data_rate_fine_guide_overhead");
		fDataRateTrackOverhead = getDoubleValue(inputElement, "data_rate_track_overhead");
		fDataVolumePacketizationOverheadFactor = getDoubleValue(inputElement, "data_volume_packetization_overhead_factor");
		fMiriReadoutSettlingDuration = getIntValue(inputElement, "miri_readout_settling_duration");
		fMaxNumFramesPerExposure = getIntValue(inputElement, "max_total_frames");
		// This field and the ones after it, through the MIRI lamp limits, are package-private and
		// visible only inside edu.belsavel.jwst.prd.
		fDataVolumeExcessLower = getIntValue(inputElement, "data_volume_excess_lower_threshold");
		fDataVolumeExcessMiddle = getIntValue(inputElement, "data_volume_excess_middle_threshold");
		fDataVolumeExcessUpper = getIntValue(inputElement, "data_volume_excess_upper_threshold");
		fSustainableDownlinkRate = getDoubleValue(inputElement, "sustainable_downlink_rate");
		fMiriMaxLampOnDurationSingle = getIntValue(inputElement, "max_lamp_on_duration_miri_single");
		fMiriMaxLampOnDurationDual = getIntValue(inputElement, "max_lamp_on_duration_miri_dual");
		// Although it is assigned after the package-private group, this field is public and is
		// declared with the public fields above.
		fNircamCoronMaxIntegrationDuration = getIntValue(inputElement, "max_integration_duration_nircam_coron");
	}

	/**
	 * The call inside is the inherited two-argument getIntValue, not this method, because
	 * overloads resolve by argument count; it returns defaultValue only when that call throws
	 * IllegalStateException and lets any other exception propagate.
	 */
	private int getIntValue(Element element, String xmlTag, int defaultValue) {
		try {
			return getIntValue(element, xmlTag);
		}
		catch (IllegalStateException e) {
			return defaultValue;
		}
	}

	/**
	 * Same fallback as the int version: with defaultValue 30.0, the result is 30.0 when the
	 * inherited getDoubleValue throws IllegalStateException and the parsed value otherwise.
	 */
	private double getDoubleValue(Element element, String xmlTag, double defaultValue) {
		try {
			return getDoubleValue(element, xmlTag);
		}
		catch (IllegalStateException e) {
			return defaultValue;
		}
	}

}
