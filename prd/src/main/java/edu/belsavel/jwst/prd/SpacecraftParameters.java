/*
 * Reads the spacecraft's slew, wait, overhead, guide-star acquisition, data-volume, data-rate and
 * moving-target limits from one XML element into final fields. Code in the same package reads
 * these fields directly. The constructor sets each field once, from one named attribute. It uses
 * the inherited integer reader for int fields and the double reader for double fields, so each
 * attribute must parse as the field's type.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.util.XmlReadSupport;

import org.w3c.dom.Element;

class SpacecraftParameters extends XmlReadSupport {
    final int fInitialSlewDuration;
    final double fVisitSlewWaitTime;
    final double fVisitSlewPrePadDuration;
    final double fVisitSlewPostPadDuration;
    final double fSAMWaitTime;
    final double fFSMWaitTime;
    final double fFSMDIstance;
    final double fMaxDataVolumeMB;
    final int fMaximumNumberOfScas;
    final int fMaximumNumberOfParallelInstruments;
    final int fMovingTargetGsReacqOverhead;
    final int fMovingTargetVisitOverhead;
    final double fSamOverheadDuration;
    final double fSamCoarseOverheadDuration;
    final int fGsReacqFineGuideDuration;
    final int fGsAcqAttemptDurationLargeSlew;
    final int fGsAcqAttemptDurationSmallSlew;
    final int fGsAcqAttemptDurationCrowdedField;
    final int fGsAcqAttemptDurationMovingTarget;
    final double fMaxMovingTargetVelocity;
    final double fMaxMovingTargetScienceVelocity;

    final double fMaxMovingTargetSurveyVelocity;
    final double fMaxCombinedDataRate;
    final double fMaxPrimeDataRate;
    final int fWorstCaseSlewDuration;
    final int fMaxCoarsePostSamDuration;

    /**
     * No attribute here has a default, because the constructor calls only the two-argument
     * readers. Anything they throw on a missing or malformed attribute is not caught here, so no
     * partly filled object reaches a caller.
     */
    SpacecraftParameters(Element scspElement) {
        fInitialSlewDuration = getIntValue(scspElement, "initial_slew_duration");
        // Attribute names do not match field names word for word (visit_slew_wait_duration fills
        // fVisitSlewWaitTime), so edit the string literal, not the field, when the XML changes.
        fVisitSlewWaitTime = getDoubleValue(scspElement, "visit_slew_wait_duration");
        fVisitSlewPrePadDuration = getDoubleValue(scspElement, "slew_pre_pad");
        fVisitSlewPostPadDuration = getDoubleValue(scspElement, "slew_post_pad");
        fSAMWaitTime = getDoubleValue(scspElement, "sam_wait_duration");
        fFSMWaitTime = getDoubleValue(scspElement, "fsm_wait_duration");
        fFSMDIstance = getDoubleValue(scspElement, "fsm_distance");
        fMaxDataVolumeMB = getDoubleValue(scspElement, "max_data_volume");
        fMaximumNumberOfScas = getIntValue(scspElement, "maximum_number_of_scas");
        // The attribute uses the short max_ prefix although the field spells out Maximum. The
        // lookup depends only on the literal.
        fMaximumNumberOfParallelInstruments = getIntValue(scspElement, "max_number_of_parallel_instruments");
        fMovingTargetGsReacqOverhead = getIntValue(scspElement, "moving_target_guide_star_reacq_overhead");
        fMovingTargetVisitOverhead = getIntValue(scspElement, "moving_target_visit_overhead");
        fSamOverheadDuration = getDoubleValue(scspElement, "sam_overhead_duration");
        fSamCoarseOverheadDuration = getDoubleValue(scspElement, "sam_coarse_overhead_duration");
        fGsReacqFineGuideDuration = getIntValue(scspElement, "gs_reacq_fineguide_duration");
        fGsAcqAttemptDurationLargeSlew = getIntValue(scspElement, "gs_acq_attempt_duration_for_large_slew");
        fGsAcqAttemptDurationSmallSlew = getIntValue(scspElement, "gs_acq_attempt_duration_for_small_slew");
        fGsAcqAttemptDurationCrowdedField = getIntValue(scspElement, "gs_acq_attempt_duration_crowded_field");
        // This attribute carries an mt_ prefix, unlike the other three attempt durations, so it
        // breaks their attribute naming pattern.
        fGsAcqAttemptDurationMovingTarget = getIntValue(scspElement, "mt_gs_acq_attempt_duration");
        fMaxMovingTargetVelocity = getDoubleValue(scspElement, "max_moving_target_velocity");
        fMaxMovingTargetScienceVelocity = getDoubleValue(scspElement, "max_moving_target_science_velocity");
        fMaxMovingTargetSurveyVelocity = getDoubleValue(scspElement, "max_moving_target_survey_velocity");
        fMaxCombinedDataRate = getDoubleValue(scspElement, "max_combined_data_rate");
        fMaxPrimeDataRate = getDoubleValue(scspElement, "max_prime_data_rate");
        fWorstCaseSlewDuration = getIntValue(scspElement, "worst_case_slew_duration");
        // The word order differs from the field name: max_post_coarse_sam_duration fills
        // fMaxCoarsePostSamDuration.
        fMaxCoarsePostSamDuration = getIntValue(scspElement, "max_post_coarse_sam_duration");
    }

    private int getIntValue(Element element, String attrName, int defaultValue) {
        try {
            return getIntValue(element, attrName);
        } catch (IllegalStateException ex) {
            return defaultValue;
        }
    }
}
