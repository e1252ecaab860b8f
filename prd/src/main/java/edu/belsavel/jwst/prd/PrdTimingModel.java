/*
 * Loads a fixed set of timing, overhead and count parameters from the child elements of one XML
 * element into package-private final fields, so the values cannot change once construction
 * returns. The constructor is the only place they are set: it looks up each child by its key
 * through the getIntValue and getDoubleValue readers inherited from XmlReadSupport. Seven int
 * values go through a local overload that substitutes a fixed fallback when the lookup throws
 * IllegalStateException. Other classes in the package read the fields directly, since there are no
 * accessors. If a lookup without a fallback throws, the exception leaves the constructor and no
 * instance is produced.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.util.XmlReadSupport;

import org.w3c.dom.Element;

/**
 * Uses XmlReadSupport for its typed child readers and adds only the fields and the defaulting int
 * overload. Being package-private, the class can be constructed and read only from this package.
 */
class PrdTimingModel extends XmlReadSupport {

	/**
	 * The two leading values are doubles read with getDoubleValue, unlike the int target-locate
	 * durations that follow them.
	 */
	final double fTooOverheadWithShortResponseTime;
	final double fOverheadForTightTimingWindow;
	/**
	 * Target-locate durations, one per instrument mode. The NIRCam entries come in plain and
	 * dithered pairs for sub128, sub64 and sub32, and each pair is read from two keys that differ
	 * only by "_dither".
	 */
	final int fMiriTargetLocateDuration;
	final int fMiriCoronTargetLocateDuration;
	final int fNirSpecWataTargetLocateDuration;
	final int fNirissTargetLocateDuration;
	final int fNirCamSub128TargetLocateDuration;
	final int fNirCamSub64TargetLocateDuration;
	final int fNirCamSub32TargetLocateDuration;
	final int fNirCamSub128DitheredTargetLocateDuration;
	final int fNirCamSub64DitheredTargetLocateDuration;
	final int fNirCamSub32DitheredTargetLocateDuration;
	/**
	 * fObservatoryOverheadRate and fNirSpecAsicLoadFrequency are doubles read with getDoubleValue,
	 * while the durations around them are ints.
	 */
	final double fObservatoryOverheadRate;
	final int fNirSpecAsicLoadDuration;
	final double fNirSpecAsicLoadFrequency;
	final int fNirSpecLampCooldownTime;
	final int fNirSpecMsaReconfigOverhead;
	final int fWfsMirrorMoveTime;
	final int fNirSpecMsaAnnealCooldownTime;
	final int fMiriAnnealCooldownTime;
	final int fFgsFocusReacqOverhead;
	/**
	 * Compilation durations, one per instrument and activity kind. Every one of them is read from
	 * a key ending in "_compilation_duration", with no fallback.
	 */
	final int fNirCamScienceCompilationDuration;
	final int fNirCamSubarrayCompilationDuration;
	final int fNirCamEovCompilationDuration;
	final int fNirCamFocusCompilationDuration;
	final int fNirCamWheelCompilationDuration;
	final int fNirCamIprCompilationDuration;
	final int fNirSpecScienceCompilationDuration;
	final int fNirSpecEovCompilationDuration;
	final int fNirSpecFocusCompilationDuration;
	final int fNirissScienceCompilationDuration;
	final int fNirissEovCompilationDuration;
	final int fNirissFocusCompilationDuration;
	final int fMiriScienceCompilationDuration;
	final int fMiriEovCompilationDuration;
	final int fFgsScienceCompilationDuration;
	final int fFgsFocusCompilationDuration;
	final int fFgsTerminateCompilationDuration;
	final int fWfscCompilationDuration;
	final int fMiriTargetAcqCompilationDuration;
	final int fNirSpecWataCompilationDuration;
	final int fNirissTargetAcqCompilationDuration;
	final int fNirCamTargetAcqCompilationDuration;
	/**
	 * NIRCam wheel timing. The max-positions count here and fNirCamWheelPositionsMoved further
	 * down come from two separate keys, so changing one in the XML leaves the other as it was.
	 */
	final int fNirCamWheelMaxPositionsMoved;
	final int fNirCamWheelSensorReadDuration;
	final int fNirCamWheelPairMoveDuration;
	final int fNirCamWheelMinimumDuration;
	final int fNirCamWheelTlmDuration;
	final int fNirCamWheelCmdSamePosDuration;
	final int fNirCamSubarrayConfigDuration;
	final int fNirCamPilOverheadDuration;
	final int fNirCamFpeResetDuration;
	final int fNirCamAsicSyncDuration;
	final int fNirSpecAsicSyncDuration;
	final int fNirCamFpeConfigDuration;
	final int fNirCamSpaceWireConfigDuration;
	final int fNirCamDataAcqConfigDuration;
	final int fNirCamFgsHgaTlmDuration;
	final int fNirCamDataAcqExpCompleteAllDuration;
	final int fNirCamDataAcqExpCompleteModDuration;
	final int fNirCamPostExpCorrectionDuration;
	/**
	 * The focus step limit and steps-per-command values are counts, not durations, but they are
	 * stored and read as ints in the same way.
	 */
	final int fNirCamFocusCmdStepLimit;
	final int fNirCamFocusStepsPerIceCmd;
	final int fNirCamFocusIceCmdDuration;
	final int fNirCamFocusCmdOverheadDuration;
	/**
	 * The NIRSpec filter and grating groups share one layout: a move duration, a base duration, a
	 * per-position duration, an APT positions-moved value and a maximum positions-moved value. The
	 * grating group adds tilt and telemetry durations, and the MIRI filter group further down
	 * follows the same five-field layout.
	 */
	final int fNirSpecFilterMoveDuration;
	final int fNirSpecFilterBaseDuration;
	final int fNirSpecFilterPositionDuration;
	final double fNirSpecFilterAptPositionsMoved;
	/**
	 * Declared double but filled through getIntValue, so the XML value passes through the int
	 * reader and is then widened. fNirSpecGratingMaxPositionsMoved and
	 * fMiriFilterMaxPositionsMoved are filled the same way.
	 */
	final double fNirSpecFilterMaxPositionsMoved;
	final int fNirSpecGratingMoveDuration;
	final int fNirSpecGratingBaseDuration;
	final int fNirSpecGratingPositionDuration;
	final double fNirSpecGratingAptPositionsMoved;
	final double fNirSpecGratingMaxPositionsMoved;
	final int fNirSpecGratingTiltDuration;
	final int fNirSpecGratingTlmDuration;
	final int fNirSpecLampPwrDuration;
	final int fNirSpecFpeConfigDuration;
	/**
	 * The IRS2 variants sit beside the plain FPE and data-acquisition config durations as separate
	 * fields with their own keys, so both values are always loaded.
	 */
	final int fNirSpecFpeConfigIrs2Duration;
	final int fNirSpecSpaceWireConfigDuration;
	final int fNirSpecDataAcqConfigDuration;
	final int fNirSpecDataAcqConfigIrs2Duration;
	final int fNirSpecFgsHgaTlmDuration;
	final int fNirSpecDataAcqExpCompleteFullDuration;
	final int fNirSpecDataAcqExpCompleteSubDuration;
	/**
	 * MSA configuration and MSA target-acquisition parameters. fNirSpecMsaConfigNoFileDuration and
	 * fNirSpecMsaTaConstant are the only two in this group that have constructor fallbacks.
	 */
	final int fNirSpecMsaConfigBarDuration;
	final int fNirSpecMsaConfigPostIfuDuration;
	final int fNirSpecMsaConfigNoFileDuration;
	final int fNirSpecMsaTaLocateDuration;
	final int fNirSpecMsaTaOverhead;
	final int fNirSpecMsaTaMaxNumRefStars;
	final int fNirSpecMsaTaMinNumRefStars;
	final int fNirSpecMsaTaConstant;
	/**
	 * NIRISS mode-transition, wheel, detector and focus timing. All of these are ints except the
	 * per-mm and backlash focus values.
	 */
	final int fNirissTransitionDuration;
	final int fNirissWheelMoveBaseDuration;
	final int fNirissWheelMovePositionDuration;
	final int fNirissWheelPostMoveDuration;
	final int fNirissFpeConfigDuration;
	final int fNirissDataAcqConfigDuration;
	final int fNirissFgsHgaTlmDuration;
	final int fNirissDataAcqExpCompleteDuration;
	final int fNirissFocusPosReadDuration;
	final int fNirissFocusPosTlmDuration;
	final int fNirissFocusMoveBaseDuration;
	/**
	 * The per-mm and backlash focus values are doubles for both NIRISS and FGS, while the base and
	 * read durations beside them are ints.
	 */
	final double fNirissFocusMovePerMmDuration;
	final double fNirissFocusMoveBacklashDuration;
	final int fNirissLampOnDuration;
	final int fNirissLampOffDuration;
	final int fMiriCccMoveDuration;
	final int fMiriLampOnDuration;
	final int fMiriLampOffDuration;
	final int fMiriEovLampOffDuration;
	final int fMiriFilterMoveDuration;
	final int fMiriFilterBaseDuration;
	final int fMiriFilterPositionDuration;
	final double fMiriFilterAptPositionsMoved;
	final double fMiriFilterMaxPositionsMoved;
	final int fMiriZeroFilterMoveDuration;
	final int fMiriGratingMoveDuration;
	final int fMiriZeroGratingMoveDuration;
	final int fMiriGratingDiagDuration;
	final int fMiriFpeConfigDuration;
	final int fMiriSpaceWireConfigDuration;
	final int fMiriDataAcqConfigDuration;
	final int fMiriFgsHgaTlmDuration;
	final int fMiriExposureStopDuration;
	final int fMiriMultiExposureTlmDuration;
	final int fMiriPostExposureTlmDuration;
	final int fMiriMiniumExposureDuration;
	final int fMiriShortExposureThresholdDuration;
	/**
	 * MIRI anneal warming, cooling, overhead and maximum heat-exchange durations, each read from
	 * its own key with no fallback.
	 */
	final int fMiriAnnealWarmingDuration;
	final int fMiriAnnealCoolingDuration;
	final int fMiriAnnealOverheadDuration;
	final int fMiriAnnealMaxHeatExchangeDuration;
	final int fFgsFpeConfigDuration;
	final int fFgsDataAcqConfigDuration;
	final int fFgsTransitionCalDuration;
	final int fFgsFgsHgaTlmDuration;
	final int fFgsTransitionStandbyDuration;
	final int fFgsPostExposureTlmDuration;
	final int fFgsFocusPosReadDuration;
	final int fFgsFocusMoveBaseDuration;
	final double fFgsFocusMovePerMmDuration;
	final double fFgsFocusMoveBacklashDuration;
	/**
	 * OSS constraint and event-message durations, followed by the two doubles for background row
	 * reset and drop guiding.
	 */
	final int fOssOpeConstraintDuration;
	final int fOssEventMessageDuration;
	final double fBackgroundRowResetDuration;
	final double fDropGuidingDuration;
	final int fSamCompilationDuration;
	/**
	 * Visit start, in-between and end overheads. The in-between value is read from a key that
	 * contains "avg".
	 */
	final int fVisitStartOverheadDuration;
	final int fVisitInBetweenOverheadDuration;
	final int fVisitEndOverheadDuration;
	/**
	 * The rate is read as a double from a key that ends in "_per_group".
	 */
	final double fMiriTaDataTransferRate;
	final int fDataAcqRepeatDuration;
	final int fNirCamWheelPositionsMoved;
	final int fMiriEovFullConfigDuration;
	final int fMiriAllDetectorConfigDuration;
	final int fNirSpecShortDetectionQuadStdDuration;
	final int fNirSpecShortDetectionQuadAllDuration;
	final int fNirSpecWheelCharacterOssCompilationDuration;
	final int fNirSpecGratingCharacterDuration;
	final int fNirSpecFilterCharacterDuration;
	final int fNirSpecWheelRuninOssCompilationDuration;
	final int fNirSpecGratingRuninDuration;
	final int fNirSpecFilterRuninDuration;
	/**
	 * Default output counts for NIRCam full frame and three grism subarray sizes. These are counts
	 * rather than durations, but they are still read as ints.
	 */
	final int fNirCamFullDefaultOutputs;
	final int fNirCamGrism64DefaultOutputs;
	final int fNirCamGrism128DefaultOutputs;
	final int fNirCamGrism256DefaultOutputs;
	/**
	 * Declared here but assigned earlier in the constructor than the fields around it, because the
	 * assignment order there does not follow the declaration order.
	 */
	final int fAsicMultiStripeConfigDuration;
	/**
	 * Parallel overheads. The two group durations have constructor fallbacks, but the compilation
	 * duration does not.
	 */
	final int fParExpGroupSeqDuration;
	final int fParSamGroupDuration;
	final int fParallelCompilationDuration;
	final int fMovingTargetTlmDuration;

	/**
	 * Java requires each final field to be assigned exactly once here, and each assignment reads
	 * one named child of modelElement. No assignment reads another field, so reordering these
	 * lines does not change any value computed in this constructor. Int fields use getIntValue and
	 * double fields use getDoubleValue, except for three doubles that are filled from the int
	 * reader.
	 */
	PrdTimingModel(Element modelElement) {
		// Key strings use lowercase words joined by underscores, and they do not always mirror the
		// field names. When tracing a value from the XML, search by the key rather than by the
		// field.
		fTooOverheadWithShortResponseTime = getDoubleValue(modelElement, "too_overhead_with_short_response_time");
		fOverheadForTightTimingWindow = getDoubleValue(modelElement, "overhead_for_tight_timing_window");
		// The target-locate keys all end in "_ta_locate_duration", and the NIRCam dithered
		// variants insert "_dither" before "_ta".
		fMiriTargetLocateDuration = getIntValue(modelElement, "miri_ta_locate_duration");
		fMiriCoronTargetLocateDuration = getIntValue(modelElement, "miri_coron_ta_locate_duration");
		fNirSpecWataTargetLocateDuration = getIntValue(modelElement, "nirspec_wata_ta_locate_duration");
		fNirissTargetLocateDuration = getIntValue(modelElement, "niriss_ta_locate_duration");
		fNirCamSub128TargetLocateDuration = getIntValue(modelElement, "nircam_sub128_ta_locate_duration");
		fNirCamSub64TargetLocateDuration = getIntValue(modelElement, "nircam_sub64_ta_locate_duration");
		fNirCamSub32TargetLocateDuration = getIntValue(modelElement, "nircam_sub32_ta_locate_duration");
		fNirCamSub128DitheredTargetLocateDuration = getIntValue(modelElement, "nircam_sub128_dither_ta_locate_duration");
		fNirCamSub64DitheredTargetLocateDuration = getIntValue(modelElement, "nircam_sub64_dither_ta_locate_duration");
		fNirCamSub32DitheredTargetLocateDuration = getIntValue(modelElement, "nircam_sub32_dither_ta_locate_duration");
		fObservatoryOverheadRate = getDoubleValue(modelElement, "observatory_overhead_rate");
		fNirSpecAsicLoadDuration = getIntValue(modelElement, "nirspec_asic_load_duration");
		fNirSpecAsicLoadFrequency = getDoubleValue(modelElement, "nirspec_asic_load_frequency");
		// The key here is just nirspec_lamp_cooldown, without the "_time" or "_duration" suffix
		// used elsewhere.
		fNirSpecLampCooldownTime = getIntValue(modelElement, "nirspec_lamp_cooldown");
		fNirSpecMsaReconfigOverhead = getIntValue(modelElement, "nirspec_msa_reconfig_overhead");
		fWfsMirrorMoveTime = getIntValue(modelElement, "wfs_mirror_move_time");
		// This is the first of seven reads with a fallback. If the lookup throws
		// IllegalStateException the field gets 20, and any other exception still escapes the
		// constructor.
		fNirSpecMsaAnnealCooldownTime = getIntValue(modelElement, "nirspec_msa_anneal_cooldown_time", 20);
		fMiriAnnealCooldownTime = getIntValue(modelElement, "miri_anneal_cooldown_time");
		fFgsFocusReacqOverhead = getIntValue(modelElement, "fgs_focus_reacq_overhead");
		fNirCamScienceCompilationDuration = getIntValue(modelElement, "nircam_science_compilation_duration");
		fNirCamSubarrayCompilationDuration = getIntValue(modelElement, "nircam_subarray_compilation_duration");
		fNirCamEovCompilationDuration = getIntValue(modelElement, "nircam_eov_compilation_duration");
		fNirCamFocusCompilationDuration = getIntValue(modelElement, "nircam_focus_compilation_duration");
		fNirCamWheelCompilationDuration = getIntValue(modelElement, "nircam_wheel_compilation_duration");
		fNirCamIprCompilationDuration = getIntValue(modelElement, "nircam_ipr_compilation_duration");
		fNirSpecScienceCompilationDuration = getIntValue(modelElement, "nirspec_science_compilation_duration");
		fNirSpecEovCompilationDuration = getIntValue(modelElement, "nirspec_eov_compilation_duration");
		fNirSpecFocusCompilationDuration = getIntValue(modelElement, "nirspec_focus_compilation_duration");
		fNirissScienceCompilationDuration = getIntValue(modelElement, "niriss_science_compilation_duration");
		fNirissEovCompilationDuration = getIntValue(modelElement, "niriss_eov_compilation_duration");
		fNirissFocusCompilationDuration = getIntValue(modelElement, "niriss_focus_compilation_duration");
		fMiriScienceCompilationDuration = getIntValue(modelElement, "miri_science_compilation_duration");
		fMiriEovCompilationDuration = getIntValue(modelElement, "miri_eov_compilation_duration");
		fFgsScienceCompilationDuration = getIntValue(modelElement, "fgs_science_compilation_duration");
		fFgsFocusCompilationDuration = getIntValue(modelElement, "fgs_focus_compilation_duration");
		// The key is spelled fgsterminate_compilation_duration, with no underscore after "fgs".
		fFgsTerminateCompilationDuration = getIntValue(modelElement, "fgsterminate_compilation_duration");
		fWfscCompilationDuration = getIntValue(modelElement, "wfsc_compilation_duration");
		fMiriTargetAcqCompilationDuration = getIntValue(modelElement, "miri_ta_compilation_duration");
		fNirSpecWataCompilationDuration = getIntValue(modelElement, "nirspec_wata_compilation_duration");
		fNirissTargetAcqCompilationDuration = getIntValue(modelElement, "niriss_ta_compilation_duration");
		fNirCamTargetAcqCompilationDuration = getIntValue(modelElement, "nircam_ta_compilation_duration");
		fNirCamWheelMaxPositionsMoved = getIntValue(modelElement, "nircam_wheel_max_positions_moved");
		fNirCamWheelSensorReadDuration = getIntValue(modelElement, "nircam_wheel_sensor_read_duration");
		fNirCamWheelPairMoveDuration = getIntValue(modelElement, "nircam_wheel_pair_move_duration");
		fNirCamWheelMinimumDuration = getIntValue(modelElement, "nircam_wheel_minimum_duration");
		fNirCamWheelTlmDuration = getIntValue(modelElement, "nircam_wheel_telemetry_duration");
		fNirCamWheelCmdSamePosDuration = getIntValue(modelElement, "nircam_wheel_cmd_to_same_pos_duration");
		fNirCamSubarrayConfigDuration = getIntValue(modelElement, "nircam_subarray_config_duration");
		fNirCamPilOverheadDuration = getIntValue(modelElement, "nircam_pil_overhead_duration");
		fNirCamFpeResetDuration = getIntValue(modelElement, "nircam_fpe_reset_duration");
		fNirCamAsicSyncDuration = getIntValue(modelElement, "nircam_asic_sync_duration");
		fNirSpecAsicSyncDuration = getIntValue(modelElement, "nirspec_asic_sync_duration");
		fNirCamFpeConfigDuration = getIntValue(modelElement, "nircam_fpe_config_duration");
		fNirCamSpaceWireConfigDuration = getIntValue(modelElement, "nircam_spacewire_config_duration");
		fNirCamDataAcqConfigDuration = getIntValue(modelElement, "nircam_daq_config_duration");
		fNirCamFgsHgaTlmDuration = getIntValue(modelElement, "nircam_fgs_hga_telemetry_duration");
		fNirCamDataAcqExpCompleteAllDuration = getIntValue(modelElement, "nircam_daq_exp_complete_all_duration");
		fNirCamDataAcqExpCompleteModDuration = getIntValue(modelElement, "nircam_daq_exp_complete_mod_duration");
		fNirCamPostExpCorrectionDuration = getIntValue(modelElement, "nircam_post_exp_correction_duration");
		fNirCamFocusCmdStepLimit = getIntValue(modelElement, "nircam_focus_cmd_step_limit");
		fNirCamFocusStepsPerIceCmd = getIntValue(modelElement, "nircam_focus_steps_per_ice_cmd");
		fNirCamFocusIceCmdDuration = getIntValue(modelElement, "nircam_focus_ice_cmd_duration");
		fNirCamFocusCmdOverheadDuration = getIntValue(modelElement, "nircam_focus_cmd_overhead_duration");
		fNirSpecFilterMoveDuration = getIntValue(modelElement, "nirspec_filter_move_duration");
		fNirSpecFilterBaseDuration = getIntValue(modelElement, "nirspec_filter_base_duration");
		fNirSpecFilterPositionDuration = getIntValue(modelElement, "nirspec_filter_position_move_duration");
		fNirSpecFilterAptPositionsMoved = getDoubleValue(modelElement, "nirspec_filter_apt_positions_moved");
		// Read through the int reader and widened into the double field, unlike the APT positions
		// value on the line above, which uses getDoubleValue.
		fNirSpecFilterMaxPositionsMoved = getIntValue(modelElement, "nirspec_filter_max_positions_moved");
		fNirSpecGratingMoveDuration = getIntValue(modelElement, "nirspec_grating_move_duration");
		fNirSpecGratingBaseDuration = getIntValue(modelElement, "nirspec_grating_base_duration");
		fNirSpecGratingPositionDuration = getIntValue(modelElement, "nirspec_grating_position_move_duration");
		fNirSpecGratingAptPositionsMoved = getDoubleValue(modelElement, "nirspec_grating_apt_positions_moved");
		fNirSpecGratingMaxPositionsMoved = getIntValue(modelElement, "nirspec_grating_max_positions_moved");
		fNirSpecGratingTiltDuration = getIntValue(modelElement, "nirspec_grating_tilt_duration");
		fNirSpecGratingTlmDuration = getIntValue(modelElement, "nirspec_grating_tlm_duration");
		fNirSpecLampPwrDuration = getIntValue(modelElement, "nirspec_lamp_power_duration");
		fNirSpecFpeConfigDuration = getIntValue(modelElement, "nirspec_fpe_config_duration");
		fNirSpecFpeConfigIrs2Duration = getIntValue(modelElement, "nirspec_fpe_config_irs2_duration");
		fNirSpecSpaceWireConfigDuration = getIntValue(modelElement, "nirspec_spacewire_config_duration");
		fNirSpecDataAcqConfigDuration = getIntValue(modelElement, "nirspec_daq_config_duration");
		fNirSpecDataAcqConfigIrs2Duration = getIntValue(modelElement, "nirspec_daq_config_irs2_duration");
		fNirSpecFgsHgaTlmDuration = getIntValue(modelElement, "nirspec_fgs_hga_telemetry_duration");
		fNirSpecDataAcqExpCompleteFullDuration = getIntValue(modelElement, "nirspec_daq_exp_complete_full_duration");
		fNirSpecDataAcqExpCompleteSubDuration = getIntValue(modelElement, "nirspec_daq_exp_complete_sub_duration");
		fNirSpecMsaConfigBarDuration = getIntValue(modelElement, "nirspec_msa_config_bar_duration");
		fNirSpecMsaConfigPostIfuDuration = getIntValue(modelElement, "nirspec_msa_config_post_ifu_duration");
		// Falls back to 104 only when the lookup throws IllegalStateException.
		fNirSpecMsaConfigNoFileDuration = getIntValue(modelElement, "nirspec_msa_config_nofile_duration", 104);
		fNirSpecMsaTaLocateDuration = getIntValue(modelElement, "nirspec_msa_ta_locate_duration");
		// fNirSpecMsaTaOverhead comes from nirspec_msa_ta_added_msata_duration, not from a key
		// containing "overhead".
		fNirSpecMsaTaOverhead = getIntValue(modelElement, "nirspec_msa_ta_added_msata_duration");
		fNirSpecMsaTaMaxNumRefStars = getIntValue(modelElement, "nirspec_msa_ta_max_num_refstars");
		fNirSpecMsaTaMinNumRefStars = getIntValue(modelElement, "nirspec_msa_ta_min_num_refstars");
		// fNirSpecMsaTaConstant comes from nirspec_msa_ta_fixed_overhead and falls back to 549
		// when the lookup throws IllegalStateException.
		fNirSpecMsaTaConstant = getIntValue(modelElement, "nirspec_msa_ta_fixed_overhead", 549);
		fNirissTransitionDuration = getIntValue(modelElement, "niriss_mode_transition_duration");
		fNirissWheelMoveBaseDuration = getIntValue(modelElement, "niriss_wheel_base_duration");
		fNirissWheelMovePositionDuration = getIntValue(modelElement, "niriss_wheel_position_move_duration");
		fNirissWheelPostMoveDuration = getIntValue(modelElement, "niriss_wheel_post_move_duration");
		fNirissFpeConfigDuration = getIntValue(modelElement, "niriss_fpe_config_duration");
		fNirissDataAcqConfigDuration = getIntValue(modelElement, "niriss_daq_config_duration");
		fNirissFgsHgaTlmDuration = getIntValue(modelElement, "niriss_fgs_hga_telemetry_duration");
		fNirissDataAcqExpCompleteDuration = getIntValue(modelElement, "niriss_daq_exp_complete_duration");
		fNirissFocusPosReadDuration = getIntValue(modelElement, "niriss_focus_position_read_duration");
		// The position-telemetry field reads the key niriss_focus_tlm_wait_duration.
		fNirissFocusPosTlmDuration = getIntValue(modelElement, "niriss_focus_tlm_wait_duration");
		fNirissFocusMoveBaseDuration = getIntValue(modelElement, "niriss_focus_cmd_base_duration");
		fNirissFocusMovePerMmDuration = getDoubleValue(modelElement, "niriss_focus_per_mm_duration");
		fNirissFocusMoveBacklashDuration = getDoubleValue(modelElement, "niriss_focus_backlash_duration");
		fNirissLampOnDuration = getIntValue(modelElement, "niriss_lamp_power_on_duration");
		fNirissLampOffDuration = getIntValue(modelElement, "niriss_lamp_power_off_duration");
		fMiriCccMoveDuration = getIntValue(modelElement, "miri_ccc_move_duration");
		fMiriLampOnDuration = getIntValue(modelElement, "miri_lamp_power_on_duration");
		fMiriLampOffDuration = getIntValue(modelElement, "miri_lamp_power_off_duration");
		fMiriEovLampOffDuration = getIntValue(modelElement, "miri_eov_lamp_off_duration");
		fMiriFilterMoveDuration = getIntValue(modelElement, "miri_filter_move_duration");
		fMiriFilterBaseDuration = getIntValue(modelElement, "miri_filter_base_duration");
		fMiriFilterPositionDuration = getIntValue(modelElement, "miri_filter_position_move_duration");
		fMiriFilterAptPositionsMoved = getDoubleValue(modelElement, "miri_filter_apt_positions_moved");
		// This is the third double field filled through the int reader.
		fMiriFilterMaxPositionsMoved = getIntValue(modelElement, "miri_filter_max_positions_moved");
		fMiriZeroFilterMoveDuration = getIntValue(modelElement, "miri_zero_filter_move_duration");
		fMiriGratingMoveDuration = getIntValue(modelElement, "miri_grating_move_duration");
		fMiriZeroGratingMoveDuration = getIntValue(modelElement, "miri_zero_grating_move_duration");
		fMiriGratingDiagDuration = getIntValue(modelElement, "miri_grating_diag_duration");
		fMiriFpeConfigDuration = getIntValue(modelElement, "miri_fpe_config_duration");
		fMiriSpaceWireConfigDuration = getIntValue(modelElement, "miri_spacewire_config_duration");
		fMiriDataAcqConfigDuration = getIntValue(modelElement, "miri_daq_config_duration");
		fMiriFgsHgaTlmDuration = getIntValue(modelElement, "miri_fgs_hga_telemetry_duration");
		fMiriExposureStopDuration = getIntValue(modelElement, "miri_exp_stop_duration");
		fMiriMultiExposureTlmDuration = getIntValue(modelElement, "miri_multi_exp_tlm_duration");
		fMiriPostExposureTlmDuration = getIntValue(modelElement, "miri_post_exp_tlm_duration");
		fMiriMiniumExposureDuration = getIntValue(modelElement, "miri_minimum_exp_duration");
		fMiriShortExposureThresholdDuration = getIntValue(modelElement, "miri_short_exp_threshold_duration");
		fMiriAnnealWarmingDuration = getIntValue(modelElement, "miri_anneal_warming_duration");
		fMiriAnnealCoolingDuration = getIntValue(modelElement, "miri_anneal_cooling_duration");
		fMiriAnnealOverheadDuration = getIntValue(modelElement, "miri_anneal_overhead_duration");
		fMiriAnnealMaxHeatExchangeDuration = getIntValue(modelElement, "miri_anneal_max_heat_exchange_duration");
		fFgsFpeConfigDuration = getIntValue(modelElement, "fgs_fpe_config_duration");
		fFgsDataAcqConfigDuration = getIntValue(modelElement, "fgs_daq_config_duration");
		fFgsTransitionCalDuration = getIntValue(modelElement, "fgs_transition_cal_duration");
		fFgsFgsHgaTlmDuration = getIntValue(modelElement, "fgs_fgs_hga_telemetry_duration");
		fFgsTransitionStandbyDuration = getIntValue(modelElement, "fgs_transition_standby_duration");
		// The FGS post-exposure telemetry field reads the key fgs_exposure_tlm_wait_duration.
		fFgsPostExposureTlmDuration = getIntValue(modelElement, "fgs_exposure_tlm_wait_duration");
		fFgsFocusPosReadDuration = getIntValue(modelElement, "fgs_focus_position_read_duration");
		fFgsFocusMoveBaseDuration = getIntValue(modelElement, "fgs_focus_cmd_base_duration");
		fFgsFocusMovePerMmDuration = getDoubleValue(modelElement, "fgs_focus_per_mm_duration");
		fFgsFocusMoveBacklashDuration = getDoubleValue(modelElement, "fgs_focus_backlash_duration");
		fOssOpeConstraintDuration = getIntValue(modelElement, "oss_ope_constraint_duration");
		fOssEventMessageDuration = getIntValue(modelElement, "oss_event_message_duration");
		fBackgroundRowResetDuration = getDoubleValue(modelElement, "background_row_reset_duration");
		// The drop-guiding double comes from a key starting with "gs_", not "fgs_".
		fDropGuidingDuration = getDoubleValue(modelElement, "gs_drop_guiding_duration");
		fSamCompilationDuration = getIntValue(modelElement, "sam_compilation_duration");
		fVisitStartOverheadDuration = getIntValue(modelElement, "visit_start_overhead_duration");
		fVisitInBetweenOverheadDuration = getIntValue(modelElement, "visit_in_between_avg_overhead_duration");
		fVisitEndOverheadDuration = getIntValue(modelElement, "visit_end_overhead_duration");
		fMiriTaDataTransferRate = getDoubleValue(modelElement, "miri_ta_data_transfer_rate_per_group");
		fDataAcqRepeatDuration = getIntValue(modelElement, "data_acq_repeat_duration");
		fNirCamWheelPositionsMoved = getIntValue(modelElement, "nircam_wheel_positions_moved");
		// Falls back to 60 when the lookup throws IllegalStateException. It is assigned here,
		// ahead of fields declared before it, with no effect on the values read.
		fAsicMultiStripeConfigDuration = getIntValue(modelElement, "asic_multistripe_config_duration", 60);
		// The key miri_eov_detector_full carries no "_duration" suffix.
		fMiriEovFullConfigDuration = getIntValue(modelElement, "miri_eov_detector_full");
		// Falls back to 40 when the lookup throws IllegalStateException.
		fMiriAllDetectorConfigDuration = getIntValue(modelElement, "miri_all_detector_config_duration", 40);
		fNirSpecShortDetectionQuadStdDuration = getIntValue(modelElement, "nirspec_msa_quad_short_detection_standard_duration");
		fNirSpecShortDetectionQuadAllDuration = getIntValue(modelElement, "nirspec_msa_quad_short_detection_all_duration");
		fNirSpecWheelCharacterOssCompilationDuration = getIntValue(modelElement, "nirspec_wheel_characterization_compilation_duration");
		fNirSpecGratingCharacterDuration = getIntValue(modelElement, "nirspec_grating_characterization_duration");
		fNirSpecFilterCharacterDuration = getIntValue(modelElement, "nirspec_filter_characterization_duration");
		fNirSpecWheelRuninOssCompilationDuration = getIntValue(modelElement, "nirspec_wheel_runin_compilation_duration");
		fNirSpecGratingRuninDuration = getIntValue(modelElement, "nirspec_grating_runin_duration");
		fNirSpecFilterRuninDuration = getIntValue(modelElement, "nirspec_filter_runin_duration");
		fNirCamFullDefaultOutputs = getIntValue(modelElement, "nircam_full_default_outputs");
		fNirCamGrism64DefaultOutputs = getIntValue(modelElement, "nircam_grism64_default_outputs");
		fNirCamGrism128DefaultOutputs = getIntValue(modelElement, "nircam_grism128_default_outputs");
		fNirCamGrism256DefaultOutputs = getIntValue(modelElement, "nircam_grism256_default_outputs");
		// The parallel group durations read keys starting with "visit_par_ope_" and fall back to
		// 20 and 12 respectively.
		fParExpGroupSeqDuration = getIntValue(modelElement, "visit_par_ope_exp_overhead_duration", 20);
		fParSamGroupDuration = getIntValue(modelElement, "visit_par_ope_sam_overhead_duration", 12);
		// No fallback here, so a failing lookup for parallel_compilation_duration ends
		// construction.
		fParallelCompilationDuration = getIntValue(modelElement, "parallel_compilation_duration");
		// This is the last assignment, and after it every final field holds a value.
		fMovingTargetTlmDuration = getIntValue(modelElement, "moving_target_telemetry_duration");
	}

	// Returns defaultValue when the child value can't be read
	private int getIntValue(Element element, String childElementName, int defaultValue) {
		// Starting from defaultValue means value is defined whether or not the inherited read
		// succeeds.
		int value = defaultValue;
		try {
			// Delegates to the two-argument inherited reader. Only IllegalStateException is caught
			// here, so any other exception type passes straight through to the constructor.
			value = getIntValue(element, childElementName);
		} catch (IllegalStateException ise) {
			// The failed call never completed its assignment, so value already equals defaultValue
			// at this point, and this line sets it to the same number.
			value = defaultValue;
		}
		// For example, a call with defaultValue 549 returns 549 after a caught failure. A
		// successful read returns the XML value as it is, even if that is 0 or negative, because
		// no range check is made here.
		return value;
	}
}
