/*
 * Loads the JWST planning reference data once from a shared PRD package and hands it to the rest
 * of the program through getters. A static PrdPackage is set up at class load from a property
 * name, an environment variable name and a path prefix. Each instance then parses one table per
 * XML resource in its field initializers, builds per-project subarray loaders in the constructor,
 * and passes MSA and SIAF queries to helper managers. getInstance returns a lazily built
 * singleton: the result of the first provider class that can be reached by reflection, or
 * otherwise a base manager with a placeholder project. Most getters copy one field from a parsed
 * table. A few combine values by summing overheads, averaging four MSA quadrants, rounding,
 * rescaling, or choosing a key shape per instrument.
 */
package edu.belsavel.jwst.prd;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import edu.belsavel.apt.prd.PrdManagerInterface;
import edu.belsavel.apt.prd.PrdPackage;
import edu.belsavel.apt.utilities.Feature;
import edu.belsavel.apt.utilities.compatibility.Project;
import edu.belsavel.jwst.prd.msa.MsaFile;
import edu.belsavel.jwst.prd.msa.MsaPrdManager;
import edu.belsavel.jwst.prd.msa.MsaResourceResolver;
import edu.belsavel.jwst.prd.msa.MsaShutterMapFactory;
import edu.belsavel.jwst.prd.msa.MsaWavelengthTables;
import edu.belsavel.jwst.prd.siaf.JwstSiafManager;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;
import edu.belsavel.util.siaf.SiafEntries;
import edu.belsavel.util.siaf.SiafEntry;
import edu.belsavel.util.siaf.SiafPrd;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.geom.Point2D;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Shutters is the MSA shutter-configuration type. It runs from the shutter-map factory given to
 * the constructor, through msaPrd, to the MSA getters that return it. getInstance casts each
 * provider result to this class, so a provider must return an instance of this class or of a
 * subclass of it.
 */
public class JwstPrdManager<Shutters> implements PrdManagerInterface {

    /**
     * This property name and the environment variable name below are passed to initializePrd when
     * PRD_PACKAGE is created. They are also passed to prdOverridePath in prdOverrideSpecified.
     */
    static String JWST_PRD_PROPERTY_NAME = "apt.prd.zip";
    static String JWST_PRD_ENV_VAR_NAME = "APT_PRD_ZIP";
    /**
     * Singleton slot. It is written only inside the synchronized getInstance and stays null until
     * the first call.
     */
    private static JwstPrdManager INSTANCE = null;
    public static final String JWST_PRD_VERSION_PROPERTY = "prd.version";

    /**
     * Prefix used by the PRD to store all its data.
     */
    public static final String JWST_PRD_PATH_PREFIX = "/prd/";
    /**
     * Created once during static initialization, before any instance field initializer runs. Every
     * resource this class reads, static or per instance, goes through this package. Static
     * initializers run in textual order, so this line must stay above the two subarray name maps
     * that read from it.
     */
    static PrdPackage PRD_PACKAGE = PrdManagerInterface.initializePrd(JWST_PRD_PROPERTY_NAME, JWST_PRD_ENV_VAR_NAME, JWST_PRD_PATH_PREFIX, JWST_PRD_VERSION_PROPERTY);

    /**
     * The name maps are static, so all instances and all projects share them. For that reason the
     * NIRCam and NIRSpec user-facing name lookups take no Project argument.
     */
    private static final JwstSubarrayMapper NIRCAM_SUBARRAY_NAME_MAP = new JwstSubarrayMapper(PRD_PACKAGE.readResource("SubarrayNamesXML/NIRCam_SubarrayNames.xml"));
    private static final JwstSubarrayMapper NIRSPEC_SUBARRAY_NAME_MAP = new JwstSubarrayMapper(PRD_PACKAGE.readResource("SubarrayNamesXML/NIRSpec_SubarrayNames.xml"));

    /**
     * Handles every MSA query: shutter states, versions, quadrants, slits and shutter geometry. It
     * is assigned first in the constructor, so it exists before this object is handed to the SIAF
     * manager.
     */
    private final MsaPrdManager<Shutters> msaPrd;

    /**
     * Null until getSiafEntries first runs. After that it holds the parsed SIAF files for the life
     * of the instance.
     */
    private SiafPrd fSiafPrd = null;

    /**
     * Instance field initializers like this one run before the constructor body, in textual order.
     * Each PRD table below is therefore parsed once per manager instance, whatever projects are
     * passed to the constructor.
     */
    private final GSDitherOverheadPrd fGsDitherOverhead = new GSDitherOverheadPrd(PRD_PACKAGE.readResource("gs_overhead_paramXML/GS_dither_overhead.xml"));

    private final VisitSlewPrd fVisitSlew = new VisitSlewPrd(PRD_PACKAGE.readResource("visit_slewXML/visit_slew.xml"));

    private final VisitSplittingPrd fSplitting = new VisitSplittingPrd(PRD_PACKAGE.readResource("visit_split_paramXML/visit_splitting_table.xml"));

    /**
     * The timing model supplies most duration getters below. A few neighbouring values come from
     * the observing limitations or spacecraft parameters instead, so check which table a getter
     * reads before moving a value.
     */
    private final PrdTimingModel fTimingModel = new PrdTimingModel(PRD_PACKAGE.readResource("timing_modelXML/timing_model_parameters.xml"));

    private final ObservingLimitations fObservingLimitations = new ObservingLimitations(PRD_PACKAGE.readResource("observing_limitsXML/observing_limitations.xml"));

    private final SpacecraftParameters fSpacecraftParameters = new SpacecraftParameters(PRD_PACKAGE.readResource("spacecraft_paramXML/spacecraft_parameters.xml"));

    private final DataModePrd fDataMode = new DataModePrd(PRD_PACKAGE.readResource("datamodeXML/Datamode.xml"));

    /**
     * All known OSS versions of all subarrays for all instruments, keyed by instrument, subarray,
     * readout pattern and outputs. Built once in the constructor.
     */
    private final ImmutableMap<PrdSubarrayLoader.SubarrayKey, Set<String>> availableVersions;

    private final MsaPlanningParameters fMsaPlanningParameters = new MsaPlanningParameters(PRD_PACKAGE.readResource("msa_planning_parametersXML/msa_planning_parameters.xml"));

    private final CrowdedFgsCircles fCrowdedFgsCircles = new CrowdedFgsCircles(PRD_PACKAGE.readResource("crowdedFGSCirclesXML/crowded_fgs_circles.xml"));

    private final FineGuidanceSensor fFineGuidanceSensor = new FineGuidanceSensor(PRD_PACKAGE.readResource("fine_guidanceXML/fine_guidance_sensor.xml"));

    /**
     * Unlike its neighbours, this table receives the whole package instead of one resource, so it
     * picks its own files from it.
     */
    private final MsaWavelengthTables fMsaWavelengthTables = new MsaWavelengthTables(PRD_PACKAGE);

    /**
     * The two MIRI boresight tables are read through getPrdFile by way of the method reference.
     * getMiriTaOffset reads only this table, and getMiriSciOffset reads only the science table
     * below.
     */
    private final MiriBoresightCorrectionPrd fMiriTaBoresightCorrection = new MiriBoresightCorrectionPrd(MiriBoresightCorrectionPrd.readFile(PRD_PACKAGE::getPrdFile, "miri_boresight_correction_files/miri_boresight_ta.txt"));

    private final MiriBoresightCorrectionPrd fMiriSciBoresightCorrection = new MiriBoresightCorrectionPrd(MiriBoresightCorrectionPrd.readFile(PRD_PACKAGE::getPrdFile, "miri_boresight_correction_files/miri_boresight_sci.txt"));

    /**
     * Read through readResourceIfPresent, not through readResource like most tables in this class.
     */
    private final SusceptibilityRegions fNirissSusceptibilityRegions = new SusceptibilityRegions(PRD_PACKAGE.readResourceIfPresent("stray_light_regionXML/NIRISS_susceptibility_regions.xml"));

    /**
     * The NIRCam regions file is read only when the NIRCAM_SUSCEPTIBILITY feature is enabled at
     * construction time. Otherwise SusceptibilityRegions is built from null, and
     * getNircamSusceptibilityRegions returns whatever regions that produces. Changing the feature
     * flag later has no effect on an instance that already exists.
     */
    private final SusceptibilityRegions fNircamSusceptibilityRegions =
            new SusceptibilityRegions(Feature.NIRCAM_SUSCEPTIBILITY.isEnabled() ?
                                                 PRD_PACKAGE.readResourceIfPresent("stray_light_regionXML/NIRCAM_susceptibility_regions.xml") :
                                                 null);

    private final NirCamCoronOffsetParameters fNirCamCoronOffsets = new NirCamCoronOffsetParameters(PRD_PACKAGE.readResource("coron_offsetsXML/CoronagraphicOffsets.xml"));

    private final VisitSchedulingParameters fVisitScheduling = new VisitSchedulingParameters(PRD_PACKAGE.readResource("visit_paramXML/visit_scheduling_parameters.xml"));

    /**
     * Built in the constructor with a reference to this manager. The SIAF lookups getSiaf,
     * getNamedAperture, getSiafNames and getSiafNamesByInstrumentName all go through it.
     */
    private final JwstSiafManager fSiaf;

    /**
     * Holds one SubarrayLoaders per project given to the constructor. Nothing is added after
     * construction. A project-taking getter called with a project that has no entry gets null from
     * get and throws NullPointerException when it dereferences the loader. Keys are matched by
     * Project's equals and hashCode.
     */
    private final Map<Project, SubarrayLoaders> fSubarrayLoaders = new HashMap<>();

    /**
     * Groups the five per-instrument subarray tables for one project. Each loader receives the
     * project along with its XML file, and each construction reads all five resources again. The
     * total parsing work therefore grows with the number of projects.
     */
    private static class SubarrayLoaders {

        private final FgsSubarrayLoader fFgsSubarrays;
        private final FgsNisSubarrayLoader fNirissSubarrays;
        private final MirNrsSubarrayLoader fNirSpecSubarrays;
        private final MirNrsSubarrayLoader fMiriSubarrays;
        private final NrcSubarrayLoader fNirCamSubarrays;

        private SubarrayLoaders(Project project) {
            fFgsSubarrays = new FgsSubarrayLoader(PRD_PACKAGE.readResource("subarraysXML/subarraysXML/FGS_Subarrays.xml"), project);
            fNirissSubarrays = new FgsNisSubarrayLoader(PRD_PACKAGE.readResource("subarraysXML/subarraysXML/NIRISS_Subarrays.xml"), project);
            fNirSpecSubarrays = new MirNrsSubarrayLoader(PRD_PACKAGE.readResource("subarraysXML/subarraysXML/NIRSpec_Subarrays.xml"), project);
            fMiriSubarrays = new MirNrsSubarrayLoader(PRD_PACKAGE.readResource("subarraysXML/subarraysXML/MIRI_Subarrays.xml"), project);
            fNirCamSubarrays = new NrcSubarrayLoader(PRD_PACKAGE.readResource("subarraysXML/subarraysXML/NIRCam_Subarrays.xml"), project);
        }
    }

    /**
     * Returns the shared manager and creates it on the first call. Because the method is
     * synchronized, the null check and the assignment happen together, so concurrent first calls
     * still produce a single instance.
     */
    public static synchronized JwstPrdManager getInstance() {

        // Candidate classes are tried in this order. The first one whose static provider method
        // returns without throwing decides the instance.
        List<String> classNames = ImmutableList.of(
                "edu.belsavel.jwst.apt.model.prd.PrdManager",
                "edu.belsavel.jwst.msa.prd.MsaInstrumentPrd");

        if (INSTANCE == null) {

            // Any of these cases raises an exception that the catch swallows before moving on to
            // the next name: the class is absent, it has no public no-argument provider, provider
            // throws, or provider returns an object that is not a JwstPrdManager.
            for (String className : classNames) {
                try {
                    // invoke gets a null receiver, so provider must be static. If provider returns
                    // null, the loop still breaks and INSTANCE stays null, which sends control to
                    // the fallback below.
                    INSTANCE = (JwstPrdManager) Class.forName(className).getMethod("provider").invoke(null);
                } catch (Exception e) {
                    // Nothing to do.  Loop on to next class name
                    continue;
                }
                break;
            }

            // Fallback when no provider could be used: a base manager with no shutter-map factory
            // and one placeholder project, made from an anonymous empty subclass of Project. On
            // this instance, subarray getters work only with a project equal to that placeholder.
            if (INSTANCE == null) {
                INSTANCE = new JwstPrdManager(null, new Project("Dummy OSS", "100.0", Project.VersionComparator.stringVersionComparator) {});
                MessageLogger.getInstance().writeWarning(JwstPrdManager.class, "Could not find PRD manager class. Using default JwstPrdManager.");
            }
        }

        return INSTANCE;
    }

    /**
     * Should only be called from {@link JwstPrdManager#getInstance()} or by subclasses.
     */
    protected JwstPrdManager(MsaShutterMapFactory<Shutters> msaShutterMapFactory, Project... projects) {
        // msaPrd must be assigned before fSiaf, because the SIAF manager receives this while the
        // constructor is still running. At that point the fields built by initializers and msaPrd
        // are set, but availableVersions is not.
        msaPrd = new MsaPrdManager(msaShutterMapFactory, PRD_PACKAGE);
        fSiaf = new JwstSiafManager(this);
        // Each project gets its own loaders. A project equal to an earlier one replaces that
        // earlier entry.
        for (Project project : projects) {
            this.fSubarrayLoaders.put(project, new SubarrayLoaders(project));
        }

        // availableVersions comes from the first project only. At least one project is required:
        // an empty varargs array makes projects[0] throw ArrayIndexOutOfBoundsException. Loaders
        // for later projects serve the per-project getters but add no OSS versions.
        SubarrayLoaders loaders = fSubarrayLoaders.get(projects[0]);
        // ImmutableMap.Builder.build throws IllegalArgumentException on a duplicate key. The five
        // loaders must therefore never produce the same SubarrayKey.
        availableVersions = new ImmutableMap.Builder<PrdSubarrayLoader.SubarrayKey, Set<String>>()
                .putAll(loaders.fFgsSubarrays.getAvailableVersions())
                .putAll(loaders.fNirSpecSubarrays.getAvailableVersions())
                .putAll(loaders.fNirissSubarrays.getAvailableVersions())
                .putAll(loaders.fMiriSubarrays.getAvailableVersions())
                .putAll(loaders.fNirCamSubarrays.getAvailableVersions())
                .build();
    }

    public SiafEntries getSiaf() {
        return fSiaf.getSiaf();
    }

    public SiafEntry getNamedAperture(String apertureName) {
        return fSiaf.getNamedAperture(apertureName);
    }

    /**
     * True when prdOverridePath finds a value for this property and environment variable name
     * pair. The method is static, so it can be called without building the singleton.
     */
    public static boolean prdOverrideSpecified() {
        return PrdManagerInterface.prdOverridePath(JWST_PRD_PROPERTY_NAME, JWST_PRD_ENV_VAR_NAME).isPresent();
    }
    
    /**
     * Opens a named file from the shared PRD package. The method is static and needs no manager
     * instance.
     */
    public static InputStream getResourceAsStream(String resourceName) {
        return PRD_PACKAGE.getPrdFile(resourceName);
    }

    /**
     * The dither file path is used twice: once to open the stream, and once as the second argument
     * to JwstDitherTable.loadDitherFile.
     */
    public static Map<String, List<Point2D.Double>> loadDitherFile(JwstDitherTable.JwstDitherFilePath jwstDitherFilePath) {
        return JwstDitherTable.loadDitherFile(getResourceAsStream(jwstDitherFilePath.getPath()), jwstDitherFilePath.getPath());
    }

    /**
     * Builds a lookup key shaped for the instrument and returns the OSS versions recorded for it.
     * When nothing matches it returns an empty immutable set, never null.
     */
    protected Set<String> getSubarrayOssVersions(String instrument, String subarray, String readoutPattern, int outputs) {
        PrdSubarrayLoader.SubarrayKey key;
        // Switching on a null instrument throws NullPointerException, as any String switch does.
        switch (instrument) {
            case "NIRCam":
                // fall through
            case "NIRISS":
                // fall through
            case "FGS":
                // Keys for NIRCam, NIRISS and FGS drop the readout pattern, storing an empty
                // string, but keep the output count. For example, ("NIRCam", "SUB64P", "RAPID", 1)
                // is looked up as (NIRCam, SUB64P, "", 1).
                key = new PrdSubarrayLoader.SubarrayKey(instrument, subarray, "", outputs);
                break;

            case "MIRI":
                // MIRI keys keep the readout pattern but fix outputs at 0. Any outputs argument,
                // for example 4, therefore gives the same MIRI result.
                key = new PrdSubarrayLoader.SubarrayKey(instrument, subarray, readoutPattern, 0);
                break;

            default:
                // Every other instrument name, NIRSpec included, keys on both the readout pattern
                // and the outputs exactly as given.
                key = new PrdSubarrayLoader.SubarrayKey(instrument, subarray, readoutPattern, outputs);
        }
        // A lookup matches only when the loaders stored their keys in this same shape. A shape
        // mismatch, or an instrument the loaders never recorded, gives the empty set.
        return availableVersions.getOrDefault(key, ImmutableSet.of());
    }

    /**
     * Returns the path unchanged. No PRD lookup takes place.
     */
    public static String getNirCamDitherPath(JwstDitherTable.JwstDitherFilePath jwstDitherFilePath) {
        return jwstDitherFilePath.getPath();
    }

    /**
     * From here on, most getters copy one field from a table object built at construction and do
     * no computation of their own. The exceptions are marked where they occur.
     */
    public double getCurrentMaxExposureTime() {
        return fObservingLimitations.fMaxExposureTime;
    }

    public double getCurrentMiriMaxExposureTime() {
        return fObservingLimitations.fMiriMaxExposureTime;
    }

    public double getCurrentTsoMaxExposureDuration() {
        return fObservingLimitations.fTsoMaxExposureDuration;
    }

    public double getCurrentMaxVisitTime() {
        return fObservingLimitations.fMaxVisitTime;
    }

    public double getCurrentTsoMaxVisitDuration() {
        return fObservingLimitations.fTsoMaxVisitDuration;
    }

    public double getCurrentTsoMaxNonIntDuration() {
        return fObservingLimitations.fTsoMaxNonIntDuration;
    }

    public int getCurrentNircamPilMaxVisitDuration() {
        return fObservingLimitations.fNircamPilMaxVisitDuration;
    }

    public double getCurrentMaximumObservationDuration() {
        return fObservingLimitations.fMaximumObservationDuration;
    }

    public double getCurrentMinimumTimingWindowWithoutOverhead() {
        return fObservingLimitations.fMinimumTimingWindowWithoutOverhead;
    }

    public double getCurrentMinimumTooResponseTimeWithoutOverhead() {
        return fObservingLimitations.fMinimumTooResponseTimeWithoutOverhead;
    }

    public double getCurrentTooDisruptiveTriggerTime() {
        return fObservingLimitations.fTooDisruptiveTriggerTime;
    }

    public double getCurrentMinimumTooResponseTime() {
        return fObservingLimitations.fMinimumTooResponseTime;
    }

    public double getCurrentMaximumNonInterruptibleTime() {
        return fObservingLimitations.fMaximumNonInterruptibleTime;
    }

    public int getCurrentMaximumLinkSet() {
        return fObservingLimitations.fMaximumLinkSet;
    }

    public double getCurrentMinimumSchedulingWindow() {
        return fObservingLimitations.fMinimumSchedulingWindow;
    }

    public double getCurrentRealtimeNormalContactDuration() {
        return fObservingLimitations.fRealtimeNormalContactDuration;
    }

    public double getCurrentRealtimeMaximumContactDuration() {
        return fObservingLimitations.fRealtimeMaximumContactDuration;
    }

    public int getCurrentNirspecLineLampMaximumOnTime() {
        return fObservingLimitations.fNirspecLineLampMaximumOnTime;
    }

    public int getCurrentNirspecCalLampMaximumOnTime() {
        return fObservingLimitations.fNirspecCalLampMaximumOnTime;
    }

    public int getCurrentMiriSingleLampMaximumOnTime() {
        return fObservingLimitations.fMiriMaxLampOnDurationSingle;
    }

    public int getCurrentMiriDualLampMaximumOnTime() {
        return fObservingLimitations.fMiriMaxLampOnDurationDual;
    }

    public double getMovingTargetSplittingDistance() {
        return fObservingLimitations.fMovingTargetSplittingDistance;
    }

    public double getDataRateFineGuideOverhead() {
        return fObservingLimitations.fDataRateFineGuideOverhead;
    }

    public double getDataRateTrackOverhead() {
        return fObservingLimitations.fDataRateTrackOverhead;
    }

    public double getDataVolumeIdPlusAcqOverhead() {
        return fObservingLimitations.fDataVolumeIdPlusAcqOverhead;
    }

    public double getDataVolumePacketizationOverheadFactor() {
        return fObservingLimitations.fDataVolumePacketizationOverheadFactor;
    }

    public int getMaxNumFramesPerExposure() {
        return fObservingLimitations.fMaxNumFramesPerExposure;
    }

    public int getDataVolumeExcessLowerThreshold() {
        return fObservingLimitations.fDataVolumeExcessLower;
    }

    public int getDataVolumeExcessMiddleThreshold() {
        return fObservingLimitations.fDataVolumeExcessMiddle;
    }

    public int getDataVolumeExcessUpperThreshold() {
        return fObservingLimitations.fDataVolumeExcessUpper;
    }

    public double getSustainableDataDownlinkRate() {
        return fObservingLimitations.fSustainableDownlinkRate;
    }

    public int getNircamCoronMaxIntegrationDuration() {
        return fObservingLimitations.fNircamCoronMaxIntegrationDuration;
    }

    /**
     * These two values come from the timing model, while the neighbouring limits come from the
     * observing limitations table.
     */
    public double getCurrentOverheadForTightTimingWindow() {
        return fTimingModel.fOverheadForTightTimingWindow;
    }

    public double getCurrentTooOverheadWithShortResponseTime() {
        return fTimingModel.fTooOverheadWithShortResponseTime;
    }

    /**
     * This getter sits among the timing-model getters, but it reads the observing limitations
     * table.
     */
    public int getCurrentMiriReadoutSettlingDuration() {
        return fObservingLimitations.fMiriReadoutSettlingDuration;
    }

    public int getMiriTargetLocateDuration() {
        return fTimingModel.fMiriTargetLocateDuration;
    }

    public int getMiriCoronTargetLocateDuration() {
        return fTimingModel.fMiriCoronTargetLocateDuration;
    }

    public int getNirSpecWataTargetLocateDuration() {
        return fTimingModel.fNirSpecWataTargetLocateDuration;
    }

    public int getNirissTargetLocateDuration() {
        return fTimingModel.fNirissTargetLocateDuration;
    }

    public int getNirCamSub128TargetLocateDuration() {
        return fTimingModel.fNirCamSub128TargetLocateDuration;
    }

    public int getNirCamSub64TargetLocateDuration() {
        return fTimingModel.fNirCamSub64TargetLocateDuration;
    }

    public int getNirCamSub32TargetLocateDuration() {
        return fTimingModel.fNirCamSub32TargetLocateDuration;
    }

    public int getNirCamSub128DitheredTargetLocateDuration() {
        return fTimingModel.fNirCamSub128DitheredTargetLocateDuration;
    }

    public int getNirCamSub64DitheredTargetLocateDuration() {
        return fTimingModel.fNirCamSub64DitheredTargetLocateDuration;
    }

    public int getNirCamSub32DitheredTargetLocateDuration() {
        return fTimingModel.fNirCamSub32DitheredTargetLocateDuration;
    }

    public double getCurrentObservatoryOverheadRate() {
        return fTimingModel.fObservatoryOverheadRate;
    }

    public int getCurrentNirSpecAsicLoadDuration() {
        return fTimingModel.fNirSpecAsicLoadDuration;
    }

    public double getNirSpecAsicLoadFrequency() {
        return fTimingModel.fNirSpecAsicLoadFrequency;
    }

    public int getCurrentNirSpecLampCooldownTime() {
        return fTimingModel.fNirSpecLampCooldownTime;
    }

    public int getCurrentNirSpecMsaReconfigOverhead() {
        return fTimingModel.fNirSpecMsaReconfigOverhead;
    }

    /**
     * Returns the timing model's NIRSpec MSA anneal cooldown time under a visit-separation name.
     */
    public int getMsaAnnealVisitSeparation() {
        return fTimingModel.fNirSpecMsaAnnealCooldownTime;
    }

    public int getCurrentFgsFocusReacqOverhead() {
        return fTimingModel.fFgsFocusReacqOverhead;
    }

    public int getWfsMirrorMoveTime() {
        return fTimingModel.fWfsMirrorMoveTime;
    }

    /**
     * Both moving-target overheads are read from the spacecraft parameters, not from the timing
     * model.
     */
    public int getMovingTargetGSReacqOverhead() {
        return fSpacecraftParameters.fMovingTargetGsReacqOverhead;
    }

    public int getMovingTargetVisitOverhead() {
        return fSpacecraftParameters.fMovingTargetVisitOverhead;
    }

    public int getNirCamScienceCompilationDuration() {
        return fTimingModel.fNirCamScienceCompilationDuration;
    }

    public int getNirCamSubarrayCompilationDuration() {
        return fTimingModel.fNirCamSubarrayCompilationDuration;
    }

    public int getNirCamEovCompilationDuration() {
        return fTimingModel.fNirCamEovCompilationDuration;
    }

    public int getNirCamFocusCompilationDuration() {
        return fTimingModel.fNirCamFocusCompilationDuration;
    }

    public int getNirCamWheelCompilationDuration() {
        return fTimingModel.fNirCamWheelCompilationDuration;
    }

    public int getNirCamIprCompilationDuration() {
        return fTimingModel.fNirCamIprCompilationDuration;
    }

    public int getNirSpecScienceCompilationDuration() {
        return fTimingModel.fNirSpecScienceCompilationDuration;
    }

    public int getNirSpecEovCompilationDuration() {
        return fTimingModel.fNirSpecEovCompilationDuration;
    }

    public int getNirSpecFocusCompilationDuration() {
        return fTimingModel.fNirSpecFocusCompilationDuration;
    }

    public int getNirissScienceCompilationDuration() {
        return fTimingModel.fNirissScienceCompilationDuration;
    }

    public int getNirissEovCompilationDuration() {
        return fTimingModel.fNirissEovCompilationDuration;
    }

    public int getNirissFocusCompilationDuration() {
        return fTimingModel.fNirissFocusCompilationDuration;
    }

    public int getMiriScienceCompilationDuration() {
        return fTimingModel.fMiriScienceCompilationDuration;
    }

    public int getMiriEovCompilationDuration() {
        return fTimingModel.fMiriEovCompilationDuration;
    }

    public int getMiriAnnealWarmingDuration() {
        return fTimingModel.fMiriAnnealWarmingDuration;
    }

    public int getMiriAnnealCoolingDuration() {
        return fTimingModel.fMiriAnnealCoolingDuration;
    }

    public int getMiriAnnealOverheadDuration() {
        return fTimingModel.fMiriAnnealOverheadDuration;
    }

    public int getMiriAnnealMaxHeatExchangeDuration() {
        return fTimingModel.fMiriAnnealMaxHeatExchangeDuration;
    }

    public int getFgsScienceCompilationDuration() {
        return fTimingModel.fFgsScienceCompilationDuration;
    }

    public int getFgsFocusCompilationDuration() {
        return fTimingModel.fFgsFocusCompilationDuration;
    }

    public int getFgsTerminateCompilationDuration() {
        return fTimingModel.fFgsTerminateCompilationDuration;
    }

    public int getWfscCompilationDuration() {
        return fTimingModel.fWfscCompilationDuration;
    }

    public int getMiriTargetAcqCompilationDuration() {
        return fTimingModel.fMiriTargetAcqCompilationDuration;
    }

    public int getNirSpecWataCompilationDuration() {
        return fTimingModel.fNirSpecWataCompilationDuration;
    }

    public int getNirissTargetAcqCompilationDuration() {
        return fTimingModel.fNirissTargetAcqCompilationDuration;
    }

    public int getNirCamTargetAcqCompilationDuration() {
        return fTimingModel.fNirCamTargetAcqCompilationDuration;
    }

    public int getNirCamWheelSensorReadDuration() {
        return fTimingModel.fNirCamWheelSensorReadDuration;
    }

    public int getNirCamWheelPairMoveDuration() {
        return fTimingModel.fNirCamWheelPairMoveDuration;
    }

    public int getNirCamWheelMinimumDuration() {
        return fTimingModel.fNirCamWheelMinimumDuration;
    }

    public int getNirCamWheelTlmDuration() {
        return fTimingModel.fNirCamWheelTlmDuration;
    }

    public int getNirCamWheelCmdSamePosDuration() {
        return fTimingModel.fNirCamWheelCmdSamePosDuration;
    }

    public int getNirCamSubarrayConfigDuration() {
        return fTimingModel.fNirCamSubarrayConfigDuration;
    }

    public int getNirCamPilOverheadDuration() {
        return fTimingModel.fNirCamPilOverheadDuration;
    }

    public int getNirCamFpeResetDuration() {
        return fTimingModel.fNirCamFpeResetDuration;
    }

    public int getNirCamAsicSyncDuration() {
        return fTimingModel.fNirCamAsicSyncDuration;
    }

    public int getNirSpecAsicSyncDuration() {
        return fTimingModel.fNirSpecAsicSyncDuration;
    }

    public int getNirCamFpeConfigDuration() {
        return fTimingModel.fNirCamFpeConfigDuration;
    }

    public int getNirCamSpaceWireConfigDuration() {
        return fTimingModel.fNirCamSpaceWireConfigDuration;
    }

    public int getNirCamDataAcqConfigDuration() {
        return fTimingModel.fNirCamDataAcqConfigDuration;
    }

    public int getNirCamFgsHgaTlmDuration() {
        return fTimingModel.fNirCamFgsHgaTlmDuration;
    }

    public int getNirCamDataAcqExpCompleteAllDuration() {
        return fTimingModel.fNirCamDataAcqExpCompleteAllDuration;
    }

    public int getNirCamDataAcqExpCompleteModDuration() {
        return fTimingModel.fNirCamDataAcqExpCompleteModDuration;
    }

    public int getNirCamPostExpCorrectionDuration() {
        return fTimingModel.fNirCamPostExpCorrectionDuration;
    }

    public int getNirCamFocusCmdStepLimit() {
        return fTimingModel.fNirCamFocusCmdStepLimit;
    }

    public int getNirCamFocusStepsPerIceCmd() {
        return fTimingModel.fNirCamFocusStepsPerIceCmd;
    }

    public int getNirCamFocusIceCmdDuration() {
        return fTimingModel.fNirCamFocusIceCmdDuration;
    }

    public int getNirCamFocusCmdOverheadDuration() {
        return fTimingModel.fNirCamFocusCmdOverheadDuration;
    }

    public int getNirCamFullDefaultOutputs() {
        return fTimingModel.fNirCamFullDefaultOutputs;
    }

    public int getNirCamGrism64DefaultOutputs() {
        return fTimingModel.fNirCamGrism64DefaultOutputs;
    }

    public int getNirCamGrism128DefaultOutputs() {
        return fTimingModel.fNirCamGrism128DefaultOutputs;
    }

    public int getNirCamGrism256DefaultOutputs() {
        return fTimingModel.fNirCamGrism256DefaultOutputs;
    }

    public int getNirSpecFilterMoveDuration() {
        return fTimingModel.fNirSpecFilterMoveDuration;
    }

    public int getNirSpecFilterBaseDuration() {
        return fTimingModel.fNirSpecFilterBaseDuration;
    }

    public int getNirSpecFilterPositionDuration() {
        return fTimingModel.fNirSpecFilterPositionDuration;
    }

    public double getNirSpecFilterAptPositionsMoved() {
        return fTimingModel.fNirSpecFilterAptPositionsMoved;
    }

    public double getNirSpecFilterMaxPositionsMoved() {
        return fTimingModel.fNirSpecFilterMaxPositionsMoved;
    }

    public int getNirSpecGratingMoveDuration() {
        return fTimingModel.fNirSpecGratingMoveDuration;
    }

    public int getNirSpecGratingBaseDuration() {
        return fTimingModel.fNirSpecGratingBaseDuration;
    }

    public int getNirSpecGratingPositionDuration() {
        return fTimingModel.fNirSpecGratingPositionDuration;
    }

    public double getNirSpecGratingAptPositionsMoved() {
        return fTimingModel.fNirSpecGratingAptPositionsMoved;
    }

    public double getNirSpecGratingMaxPositionsMoved() {
        return fTimingModel.fNirSpecGratingMaxPositionsMoved;
    }

    public int getNirSpecGratingTiltDuration() {
        return fTimingModel.fNirSpecGratingTiltDuration;
    }

    public int getNirSpecGratingTlmDuration() {
        return fTimingModel.fNirSpecGratingTlmDuration;
    }

    public int getNirSpecLampPowerDuration() {
        return fTimingModel.fNirSpecLampPwrDuration;
    }

    public int getNirSpecFpeConfigDuration() {
        return fTimingModel.fNirSpecFpeConfigDuration;
    }

    public int getNirSpecFpeConfigIrs2Duration() {
        return fTimingModel.fNirSpecFpeConfigIrs2Duration;
    }

    public int getNirSpecSpaceWireConfigDuration() {
        return fTimingModel.fNirSpecSpaceWireConfigDuration;
    }

    public int getNirSpecDataAcqConfigDuration() {
        return fTimingModel.fNirSpecDataAcqConfigDuration;
    }

    public int getNirSpecDataAcqConfigIrs2Duration() {
        return fTimingModel.fNirSpecDataAcqConfigIrs2Duration;
    }

    public int getNirSpecFgsHgaTlmDuration() {
        return fTimingModel.fNirSpecFgsHgaTlmDuration;
    }

    public int getNirSpecDataAcqExpCompleteFullDuration() {
        return fTimingModel.fNirSpecDataAcqExpCompleteFullDuration;
    }

    public int getNirSpecDataAcqExpCompleteSubDuration() {
        return fTimingModel.fNirSpecDataAcqExpCompleteSubDuration;
    }

    public int getNirSpecMsaConfigBarDuration() {
        return fTimingModel.fNirSpecMsaConfigBarDuration;
    }

    public int getNirSpecMsaConfigPostIfuDuration() {
        return fTimingModel.fNirSpecMsaConfigPostIfuDuration;
    }

    public int getNirSpecMsaConfigNoFileDuration() {
        return fTimingModel.fNirSpecMsaConfigNoFileDuration;
    }

    public int getNirSpecMsaTaLocateDuration() {
        return fTimingModel.fNirSpecMsaTaLocateDuration;
    }

    public int getNirSpecMsaTaOverhead() {
        return fTimingModel.fNirSpecMsaTaOverhead;
    }

    public int getNirSpecMsaTaMaxNumRefStars() {
        return fTimingModel.fNirSpecMsaTaMaxNumRefStars;
    }

    public int getNirSpecMsaTaMinNumRefStars() {
        return fTimingModel.fNirSpecMsaTaMinNumRefStars;
    }

    public int getNirSpecMsaTaConstant() {
        return fTimingModel.fNirSpecMsaTaConstant;
    }

    public int getNirSpecShortDetQuadStdDuration() {
        return fTimingModel.fNirSpecShortDetectionQuadStdDuration;
    }

    public int getNirSpecShortDetQuadAllDuration() {
        return fTimingModel.fNirSpecShortDetectionQuadAllDuration;
    }

    public int getNirSpecWheelCharacterOssCompilationDuration() {
        return fTimingModel.fNirSpecWheelCharacterOssCompilationDuration;
    }

    public int getNirSpecGratingCharacterDuration() {
        return fTimingModel.fNirSpecGratingCharacterDuration;
    }

    public int getNirSpecFilterCharacterDuration() {
        return fTimingModel.fNirSpecFilterCharacterDuration;
    }

    public int getNirSpecWheelRuninOssCompilationDuration() {
        return fTimingModel.fNirSpecWheelRuninOssCompilationDuration;
    }

    public int getNirSpecGratingRuninDuration() {
        return fTimingModel.fNirSpecGratingRuninDuration;
    }

    /**
     * Adds a fixed 12 to the PRD value instead of returning it as stored, so a stored 100 is
     * reported as 112. The grating run-in getter just above makes no such addition.
     */
    public int getNirSpecFilterRuninDuration() {
        return fTimingModel.fNirSpecFilterRuninDuration + 12;
    }

    public int getNirissTransitionDuration() {
        return fTimingModel.fNirissTransitionDuration;
    }

    public int getNirissWheelMoveBaseDuration() {
        return fTimingModel.fNirissWheelMoveBaseDuration;
    }

    public int getNirissWheelMovePositionDuration() {
        return fTimingModel.fNirissWheelMovePositionDuration;
    }

    public int getNirissWheelPostMoveDuration() {
        return fTimingModel.fNirissWheelPostMoveDuration;
    }

    public int getNirissFpeConfigDuration() {
        return fTimingModel.fNirissFpeConfigDuration;
    }

    public int getNirissDataAcqConfigDuration() {
        return fTimingModel.fNirissDataAcqConfigDuration;
    }

    public int getNirissFgsHgaTlmDuration() {
        return fTimingModel.fNirissFgsHgaTlmDuration;
    }

    public int getNirissDataAcqExpCompleteDuration() {
        return fTimingModel.fNirissDataAcqExpCompleteDuration;
    }

    public int getNirissFocusPositionReadDuration() {
        return fTimingModel.fNirissFocusPosReadDuration;
    }

    public int getNirissFocusPositionTlmDuration() {
        return fTimingModel.fNirissFocusPosTlmDuration;
    }

    public int getNirissFocusMoveBaseDuration() {
        return fTimingModel.fNirissFocusMoveBaseDuration;
    }

    public double getNirissFocusMovePerMmDuration() {
        return fTimingModel.fNirissFocusMovePerMmDuration;
    }

    public double getNirissFocusMoveBacklashDuration() {
        return fTimingModel.fNirissFocusMoveBacklashDuration;
    }

    public int getNirissLampOnDuration() {
        return fTimingModel.fNirissLampOnDuration;
    }

    public int getNirissLampOffDuration() {
        return fTimingModel.fNirissLampOffDuration;
    }

    public int getMiriCccMoveDuration() {
        return fTimingModel.fMiriCccMoveDuration;
    }

    public int getMiriLampOnDuration() {
        return fTimingModel.fMiriLampOnDuration;
    }

    public int getMiriLampOffDuration() {
        return fTimingModel.fMiriLampOffDuration;
    }

    public int getMiriEovLampOffDuration() {
        return fTimingModel.fMiriEovLampOffDuration;
    }

    public int getMiriFilterMoveDuration() {
        return fTimingModel.fMiriFilterMoveDuration;
    }

    public int getMiriZeroFilterMoveDuration() {
        return fTimingModel.fMiriZeroFilterMoveDuration;
    }

    public int getMiriFilterBaseDuration() {
        return fTimingModel.fMiriFilterBaseDuration;
    }

    public int getMiriFilterPositionDuration() {
        return fTimingModel.fMiriFilterPositionDuration;
    }

    public double getMiriFilterAptPositionsMoved() {
        return fTimingModel.fMiriFilterAptPositionsMoved;
    }

    public double getMiriFilterMaxPositionsMoved() {
        return fTimingModel.fMiriFilterMaxPositionsMoved;
    }

    public int getMiriGratingMoveDuration() {
        return fTimingModel.fMiriGratingMoveDuration;
    }

    public int getMiriZeroGratingMoveDuration() {
        return fTimingModel.fMiriZeroGratingMoveDuration;
    }

    public int getMiriGratingDiagDuration() {
        return fTimingModel.fMiriGratingDiagDuration;
    }

    public int getMiriFpeConfigDuration() {
        return fTimingModel.fMiriFpeConfigDuration;
    }

    public int getMiriSpaceWireConfigDuration() {
        return fTimingModel.fMiriSpaceWireConfigDuration;
    }

    public int getMiriDataAcqConfigDuration() {
        return fTimingModel.fMiriDataAcqConfigDuration;
    }

    public int getMiriFgsHgaTlmDuration() {
        return fTimingModel.fMiriFgsHgaTlmDuration;
    }

    public int getMiriExposureStopDuration() {
        return fTimingModel.fMiriExposureStopDuration;
    }

    public int getMiriMultiExposureTlmDuration() {
        return fTimingModel.fMiriMultiExposureTlmDuration;
    }

    public int getMiriPostExposureTlmDuration() {
        return fTimingModel.fMiriPostExposureTlmDuration;
    }

    public int getMiriMinimumExposureDuration() {
        return fTimingModel.fMiriMiniumExposureDuration;
    }

    public int getMiriShortExposureThresholdDuration() {
        return fTimingModel.fMiriShortExposureThresholdDuration;
    }

    public int getMiriEovDetectorFullConfigDuration() {
        return fTimingModel.fMiriEovFullConfigDuration;
    }

    public int getMiriAllDetectorConfigDuration() {
        return fTimingModel.fMiriAllDetectorConfigDuration;
    }

    public int getFgsFpeConfigDuration() {
        return fTimingModel.fFgsFpeConfigDuration;
    }

    public int getFgsDataAcqConfigDuration() {
        return fTimingModel.fFgsDataAcqConfigDuration;
    }

    public int getFgsTransitionCalDuration() {
        return fTimingModel.fFgsTransitionCalDuration;
    }

    public int getFgsFgsHgaTlmDuration() {
        return fTimingModel.fFgsFgsHgaTlmDuration;
    }

    public int getFgsTransitionStandbyDuration() {
        return fTimingModel.fFgsTransitionStandbyDuration;
    }

    public int getFgsPostExposureTlmDuration() {
        return fTimingModel.fFgsPostExposureTlmDuration;
    }

    public int getFgsFocusPositionReadDuration() {
        return fTimingModel.fFgsFocusPosReadDuration;
    }

    public int getFgsFocusMoveBaseDuration() {
        return fTimingModel.fFgsFocusMoveBaseDuration;
    }

    public double getFgsFocusMovePerMmDuration() {
        return fTimingModel.fFgsFocusMovePerMmDuration;
    }

    public double getFgsFocusMoveBacklashDuration() {
        return fTimingModel.fFgsFocusMoveBacklashDuration;
    }

    public int getOssEventMessageDuration() {
        return fTimingModel.fOssEventMessageDuration;
    }

    public double getBackgroundRowResetDuration() {
        return fTimingModel.fBackgroundRowResetDuration;
    }

    public double getDropGuidingDuration() {
        return fTimingModel.fDropGuidingDuration;
    }

    public int getDataAcqRepeatDuration() {
        return fTimingModel.fDataAcqRepeatDuration;
    }

    public int getNirCamWheelPositionsMoved() {
        return fTimingModel.fNirCamWheelPositionsMoved;
    }

    public int getNirCamWheelMaxPositionsMoved() {
        return fTimingModel.fNirCamWheelMaxPositionsMoved;
    }

    public int getAsicMultiStripConfigDuration() {
        return fTimingModel.fAsicMultiStripeConfigDuration;
    }

    public int getParExpGroupSeqDuration() {
        return fTimingModel.fParExpGroupSeqDuration;
    }

    public int getParSamGroupDuration() {
        return fTimingModel.fParSamGroupDuration;
    }

    public int getParallelCompilationDuration() {
        return fTimingModel.fParallelCompilationDuration;
    }

    public int getMovingTargetTlmDuration() {
        return fTimingModel.fMovingTargetTlmDuration;
    }

    /**
     * The velocity, data-rate, slew, SAM and data-volume limits from here on come from the
     * spacecraft parameters table, except where a getter reads the timing model.
     */
    public double getMaxMovingTargetVelocity() {
        return fSpacecraftParameters.fMaxMovingTargetVelocity;
    }

    public double getMaxMovingTargetScienceVelocity() {
        return fSpacecraftParameters.fMaxMovingTargetScienceVelocity;
    }

    public double getMaxMovingTargetSurveyVelocity() {
        return fSpacecraftParameters.fMaxMovingTargetSurveyVelocity;
    }

    public double getMaxCombinedDataRateInMbPerSec() {
        return fSpacecraftParameters.fMaxCombinedDataRate;
    }

    public double getMaxPrimeDataRateInMbPerSec() {
        return fSpacecraftParameters.fMaxPrimeDataRate;
    }

    public int getWorstCaseSlewDuration() {
        return fSpacecraftParameters.fWorstCaseSlewDuration;
    }

    public int getMaxCoarsePostSamDuration() {
        return fSpacecraftParameters.fMaxCoarsePostSamDuration;
    }

    public double getSamOverheadDuration() {
        return fSpacecraftParameters.fSamOverheadDuration;
    }

    public double getSamCoarseOverheadDuration() {
        return fSpacecraftParameters.fSamCoarseOverheadDuration;
    }

    /**
     * The SAM compilation duration comes from the timing model, even though the SAM overheads
     * above it come from the spacecraft parameters.
     */
    public int getSamCompilationDuration() {
        return fTimingModel.fSamCompilationDuration;
    }

    /**
     * Private. In this class only getGSOverhead uses it, to shorten the reacquisition overhead.
     */
    private int getGsReacqFineGuideDuration() {
        return fSpacecraftParameters.fGsReacqFineGuideDuration;
    }

    public int getCurrentInitialSlewDuration() {
        return fSpacecraftParameters.fInitialSlewDuration;
    }

    /**
     * Chooses between the small-slew and large-slew guide-star acquisition durations. A null slew
     * duration counts as large. The integer slew is compared with a fractional threshold: with a
     * threshold of 100.5, a slew of 100 is small and 101 is large.
     */
    public int getSlewBasedGuideStarAcqDuration(Integer slewDuration) {
        double slewDurationThreshold = getGuideStarAcqSlewDurationThreshold();
        // The null check must come first, because unboxing a null Integer in the comparison would
        // throw NullPointerException.
        if (slewDuration != null && slewDuration < slewDurationThreshold) {
            return getGuideStarAcqDurationForSmallSlew();
        } else {
            return getGuideStarAcqDurationForLargeSlew();
        }
    }

    public double getGuideStarAcqSlewDurationThreshold() {
        // The threshold is the slew duration for a 5 arcminute move plus the fixed visit slew
        // overhead, so a change to either table moves the small/large boundary. For example, a 60
        // second slew and a 40 second overhead give 100.
        return getSlewDuration(new Angle(5, AngleUnits.ARCMINS)) + getCurrentVisitSlewOverheadDuration();
    }

    public int getGuideStarAcqDurationForSmallSlew() {
        return fSpacecraftParameters.fGsAcqAttemptDurationSmallSlew;
    }

    public int getGuideStarAcqDurationForLargeSlew() {
        return fSpacecraftParameters.fGsAcqAttemptDurationLargeSlew;
    }

    public int getGuideStarAcqDurationForCrowdedField() {
        return fSpacecraftParameters.fGsAcqAttemptDurationCrowdedField;
    }

    public int getGuideStarAcqDurationForMovingTarget() {
        return fSpacecraftParameters.fGsAcqAttemptDurationMovingTarget;
    }

    public double getCurrentSAMWaitTime() {
        return fSpacecraftParameters.fSAMWaitTime;
    }

    public double getCurrentFSMWaitTime() {
        return fSpacecraftParameters.fFSMWaitTime;
    }

    public double getCurrentFSMDistance() {
        return fSpacecraftParameters.fFSMDIstance;
    }

    public double getMaxDataVolume() {
        return fSpacecraftParameters.fMaxDataVolumeMB;
    }

    public int getMaxNumberOfScas() {
        return fSpacecraftParameters.fMaximumNumberOfScas;
    }

    public int getMaxNumberOfParallelInstruments() {
        return fSpacecraftParameters.fMaximumNumberOfParallelInstruments;
    }

    /**
     * Sum of the wait time and the pre-pad and post-pad durations, for example 10 + 5 + 5 = 20.
     * The same value is also part of the guide-star acquisition threshold above.
     */
    public double getCurrentVisitSlewOverheadDuration() {
        return fSpacecraftParameters.fVisitSlewWaitTime + fSpacecraftParameters.fVisitSlewPrePadDuration + fSpacecraftParameters.fVisitSlewPostPadDuration;
    }

    /**
     * Looks up the duration for the angle in the visit-slew table parsed at construction.
     */
    public double getSlewDuration(Angle angle) {
        return fVisitSlew.getSlewDuration(angle);
    }

    /**
     * Returns the guide-star overhead for a move. Without reacquisition, it is the table value for
     * the dither itself. With reacquisition, the dither argument is ignored.
     */
    public double getGSOverhead(Angle dither, boolean reacq) {
        final Angle move;
        final double reacqSlewOverhead;
        if (reacq)
        {
            // On reacquisition the overhead is looked up for a fixed 30 arcsecond move,
            // less the fine guide reacquisition duration.
            move = Angle.arcsecs(30);
            reacqSlewOverhead = getGsReacqFineGuideDuration();
        }
        else
        {
            move = dither;
            reacqSlewOverhead = 0;
        }

        // The subtraction happens after the table lookup. For example, a table value of 50 for 30
        // arcseconds and a fine guide duration of 20 give 30. Outside reacquisition nothing is
        // subtracted.
        return fGsDitherOverhead.getGSOverhead(move) - reacqSlewOverhead;

    }

    public double getGSLongReacqOverhead() {
        // Maximum GS overhead plus 16 seconds of reacquisition time
        return fGsDitherOverhead.getMaxGSOverhead() + 16;
    }

    /**
     * Looks up the splitting distance for a duration in the visit-splitting table.
     */
    public Angle getSplittingDistance(double duration) {
        return fSplitting.getSplittingDistance(duration);
    }

    /**
     * Each data-mode getter looks the mode up again and returns one attribute of it. What happens
     * for an unknown mode number is up to DataModePrd.
     */
    public int getNumFrames(int mode) {
        return fDataMode.getDataMode(mode).getNumFrames();
    }
    public int getFrameDivisor(int mode) {
        return fDataMode.getDataMode(mode).getFrameDivisor();
    }

    public int getGroupGap(int mode) {
        return fDataMode.getDataMode(mode).getGroupGap();
    }

    public int getNumResets1(int mode) {
        return fDataMode.getDataMode(mode).getNumResets1();
    }

    public int getNumResets2(int mode) {
        return fDataMode.getDataMode(mode).getNumResets2();
    }

    /**
     * MSA state and version queries go straight to msaPrd, which was built with the shutter-map
     * factory given to the constructor. For the fallback instance that factory is null.
     */
    public Shutters getCurrentMsaShutterConfiguration() {
        return msaPrd.getCurrentMsaShutterConfiguration();
    }

    public Shutters getMsaStateByVersion(String version) {
        return msaPrd.getMsaStateByVersion(version);
    }

    public String getCurrentVersion() {
        return msaPrd.getCurrentVersion();
    }

    /**
     * Creates the SIAF PRD on first use.
     */
    public SiafEntries getSiafEntries(){
        // Lazy creation without locking. The first call parses all five SIAF files, and later
        // calls return entries from the cached SiafPrd.
        if (fSiafPrd == null){
            // The map's keys are the opened streams and its values are the relative paths they
            // came from, so SiafPrd receives each file together with its name.
            fSiafPrd = new SiafPrd(ImmutableList.of(
                    "SIAFXML/SIAFXML/FGS_SIAF.xml",
                    "SIAFXML/SIAFXML/MIRI_SIAF.xml",
                    "SIAFXML/SIAFXML/NIRCam_SIAF.xml",
                    "SIAFXML/SIAFXML/NIRISS_SIAF.xml",
                    "SIAFXML/SIAFXML/NIRSpec_SIAF.xml" ).stream()
                    .collect(Collectors.toMap(PRD_PACKAGE::getPrdFile, Function.identity())));
        }

        return fSiafPrd.getEntries();
    }

    /**
     * Quadrant numbers run from 1 to 4, as the averaging methods below pass them.
     */
    private double getMsaShutterHeightMeters(int quadrant) {
        return msaPrd.getMsaShutterHeightMeters(quadrant);
    }

    private double getMsaShutterWidthMeters(int quadrant) {
        return msaPrd.getMsaShutterWidthMeters(quadrant);
    }

    public double getMeanMsaShutterHeightMeters() {
        // Averages quadrants 1 to 4 with equal weight; for example, heights of 1, 1, 2 and 2
        // average to 1.5. The range is never empty, so getAsDouble cannot throw.
        return IntStream.rangeClosed(1, 4).mapToDouble(this::getMsaShutterHeightMeters).average().getAsDouble();
    }

    public double getMeanMsaShutterWidthMeters() {
        return IntStream.rangeClosed(1, 4).mapToDouble(this::getMsaShutterWidthMeters).average().getAsDouble();
    }

    /**
     * For each quadrant, takes half of the shutter width not covered by the open aperture, then
     * averages over quadrants 1 to 4. For example, an aperture of 0.8 on a shutter of 1.0 gives
     * 0.5 × 0.2 = 0.1.
     */
    public double getMeanBarFractionalWidth() {
        return IntStream.rangeClosed(1, 4).mapToObj(this::getQuadrant)
                .mapToDouble(q -> 0.5 * (1.0F - q.getApertureWidthMeters() / q.getShutterWidthMeters())).average().getAsDouble();
    }

    /**
     * Quadrant and slit objects come directly from the MSA manager. The mean-geometry methods
     * above also use getQuadrant.
     */
    public MsaFile.Quadrant getQuadrant(int quadrant) {
        return msaPrd.getQuadrant(quadrant);
    }

    public MsaFile.Slit getSlit(int slit) {
        return msaPrd.getSlit(slit);
    }

    public int getMsaColumnsPerQuadrant() {
        return msaPrd.getMsaColumnsPerQuadrant();
    }

    public int getMsaRowsPerQuadrant() {
        return msaPrd.getMsaRowsPerQuadrant();
    }

    public int getQuadrantGapInShutters() {
        return msaPrd.getQuadrantGapInShutters();
    }

    public MsaResourceResolver getMsaResolver() {
        return msaPrd.getMsaResolver();
    }

    /**
     * The two MIRI offset lookups take the aperture and filter keys as given. The getMiriBoresight
     * methods further down choose those keys from a SIAF entry before calling them.
     */
    public Point2D.Double getMiriSciOffset(String apertureName, String filterName) {
        return fMiriSciBoresightCorrection.getOffset(apertureName, filterName);
    }

    public Point2D.Double getMiriTaOffset(String apertureName, String filterName) {
        return fMiriTaBoresightCorrection.getOffset(apertureName, filterName);
    }

    /**
     * FGS, NIRISS and NIRCam subarray getters key on the subarray name alone within the project's
     * loaders. MIRI and NIRSpec getters also need a readout pattern.
     */
    public int getFgsRows(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fFgsSubarrays.getRows(subarray);
    }
    public int getFgsColumns(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fFgsSubarrays.getColumns(subarray);
    }

    public double getFgsFrameReadTime(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fFgsSubarrays.getFrameReadTime(subarray);
    }

    public int getFgsNumResetRows(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fFgsSubarrays.getNumResetRows(subarray);
    }

    public int getFgsNumOutputs(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fFgsSubarrays.getNumOutputs(subarray);
    }

    public int getFgsNImagesMax(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fFgsSubarrays.getNImagesMax(subarray);
    }

    public int getFgsNRowsPktMax(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fFgsSubarrays.getNRowsPktMax(subarray);
    }

    public int getNirissRows(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirissSubarrays.getRows(subarray);
    }
    public int getNirissColumns(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirissSubarrays.getColumns(subarray);
    }

    public double getNirissFrameReadTime(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirissSubarrays.getFrameReadTime(subarray);
    }

    public int getNirissNumResetRows(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirissSubarrays.getNumResetRows(subarray);
    }

    public int getNirissNumOutputs(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirissSubarrays.getNumOutputs(subarray);
    }

    public int getNirissNImagesMax(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirissSubarrays.getNImagesMax(subarray);
    }

    public int getNirissNRowsPktMax(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirissSubarrays.getNRowsPktMax(subarray);
    }

    /**
     * MIRI getters pass the readout pattern together with the subarray. getSubarrayFrametime
     * likewise indexes MIRI frame times by readout pattern.
     */
    public int getMiriRows(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fMiriSubarrays.getRows(subarray, readoutPattern);
    }
    public int getMiriColumns(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fMiriSubarrays.getColumns(subarray, readoutPattern);
    }

    public double getMiriFrameReadTime(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fMiriSubarrays.getFrameReadTime(subarray, readoutPattern);
    }

    /**
     * Reports whether the project's MIRI table accepts this subarray and readout pattern as a
     * pair.
     */
    public boolean isValidMiriSubarrayReadoutPattern(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fMiriSubarrays.isValidSubarrayReadoutPattern(subarray, readoutPattern);
    }

    public int getMiriNumOutputs(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fMiriSubarrays.getNumOutputs(subarray, readoutPattern);
    }

    public int getMiriNImagesMax(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fMiriSubarrays.getNImagesMax(subarray, readoutPattern);
    }

    public int getMiriNRowsPktMax(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fMiriSubarrays.getNRowsPktMax(subarray, readoutPattern);
    }

    /**
     * NIRSpec lookups take the readout pattern as a second key, alongside the subarray.
     */
    public int getNirSpecRows(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fNirSpecSubarrays.getRows(subarray, readoutPattern);
    }

    public int getNirSpecColumns(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fNirSpecSubarrays.getColumns(subarray, readoutPattern);
    }

    public double getNirSpecFrameReadTime(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fNirSpecSubarrays.getFrameReadTime(subarray, readoutPattern);
    }

    public int getNirSpecNumResetRows(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fNirSpecSubarrays.getNumResetRows(subarray, readoutPattern);
    }

    public int getNirSpecNumOutputs(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fNirSpecSubarrays.getNumOutputs(subarray, readoutPattern);
    }

    public int getNirSpecNImagesMax(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fNirSpecSubarrays.getNImagesMax(subarray, readoutPattern);
    }

    public int getNirSpecNRowsPktMax(String subarray, String readoutPattern, Project project) {
        return fSubarrayLoaders.get(project).fNirSpecSubarrays.getNRowsPktMax(subarray, readoutPattern);
    }

    /**
     * Return the user facing subarray name (aka aperture) given the subarray name.
     *
     * @param subarrayName a NIRCam subarray name value.
     * @return The user facing subarray name.
     */
    public String getNirCamSubarrayUserFacingName(String subarrayName) {
        // Uses the static name map, so the result does not depend on any project.
        return NIRCAM_SUBARRAY_NAME_MAP.getUserFacingName(subarrayName);
    }

    /**
     * Return the user facing subarray name (aka aperture) given the subarray name.
     *
     * @param subarrayName a NIRSpec subarray name value.
     * @return The user facing subarray name.
     */
    public String getNirSpecSubarrayUserFacingName(String subarrayName) {
        return NIRSPEC_SUBARRAY_NAME_MAP.getUserFacingName(subarrayName);
    }

    public int getNirCamRows(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.getRows(subarray);
    }

    public int getNirCamColumns(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.getColumns(subarray);
    }

    /**
     * Protected, like getAllLegalNirCamOutputs below, so it is reachable only from subclasses or
     * this package.
     */
    protected int getDefaultNirCamDetectorOutputs(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.getDefaultNumOutputs(subarray);
    }

    protected Set<Integer> getAllLegalNirCamOutputs(Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.getAllLegalNumOutputs();
    }

    /**
     * Without outputs, this calls the loader's general getFrameReadTime. The overload below
     * instead passes outputs to a NIRCam-specific lookup.
     */
    public double getNirCamFrameReadTime(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.getFrameReadTime(subarray);
    }

    public double getNirCamFrameReadTime(String subarray, Integer outputs, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.getNirCamFrameReadTime(subarray, outputs);
    }

    public int getNirCamNumResetRows(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.getNumResetRows(subarray);
    }

    /**
     * For NIRCam, NImagesMax and NRowsPktMax also depend on the output count, unlike the FGS and
     * NIRISS versions.
     */
    public int getNirCamNImagesMax(String subarray, Integer outputs, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.getNImagesMax(subarray, outputs);
    }

    public int getNirCamNRowsPktMax(String subarray, Integer outputs, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.getNRowsPktMax(subarray, outputs);
    }

    public boolean isNirCamPointSource(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.isPointSource(subarray);
    }

    public boolean isNirCamExtendedSource(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.isExtendedSource(subarray);
    }

    public boolean isNirCamSubGrism(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.isSubGrism(subarray);
    }

    public boolean isNirCamAsicStripe(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.isAsicStripe(subarray);
    }

    public boolean isNirCamSuperStripe(String subarray, Project project) {
        return fSubarrayLoaders.get(project).fNirCamSubarrays.isSuperStripe(subarray);
    }

    /**
     * The validateSiaf flag is passed unchanged to the SIAF manager.
     */
    public List<String> getSiafNames(boolean validateSiaf) {
        return fSiaf.getSiafNames(validateSiaf);
    }

    public Collection<? extends String> getSiafNamesByInstrumentName(String instName, boolean validateSiaf) {
        return fSiaf.getSiafNamesByInstrumentName(instName, validateSiaf);
    }

    /**
     * filter.name() supplies the filter key. Only compound apertures are replaced by the wildcard
     * name.
     */
    public Point2D.Double getMiriBoresightTaOffset(SiafEntry entry, Filter filter) {
        final String apertureName;

        // Compound apertures are looked up with the wildcard IFU aperture name

        if (entry.AperType == SiafEntry.SiafType.COMPOUND) {
            apertureName = "MIRIFU*";
        } else {
            apertureName = entry.getApertureName();
        }
        final String filterName = filter.name();
        return getMiriTaOffset(apertureName, filterName);

    }

    /**
     * Branch order matters. Compound apertures are tested first, so their own name is never used.
     * Slit apertures keep their name but use "ALL" as the filter. Every other aperture keys on
     * both name and filter. A name is a slit aperture if it merely starts with MIRIM_SLIT or
     * MIRIM_SUBSLIT, so for example MIRIM_SLITLESSPRISM also gets "ALL".
     */
    public Point2D.Double getMiriBoresightSciOffset(SiafEntry entry, Filter filter) {
        final String apertureName;
        final String filterName;

        // Compound apertures use the wildcard IFU aperture name; compound and slit apertures
        // apply to all filters.

        if (entry.AperType == SiafEntry.SiafType.COMPOUND) {
            apertureName = "MIRIFU*";
            filterName = "ALL";
        } else if (entry.getApertureName().startsWith("MIRIM_SLIT") || entry.getApertureName().startsWith("MIRIM_SUBSLIT")) {
            apertureName = entry.getApertureName();
            filterName = "ALL";
        } else {
            apertureName = entry.getApertureName();
            filterName = filter.name();
        }

        return getMiriSciOffset(apertureName, filterName);
    }

    /**
     * Reference wavelengths are stored a million times larger than the values these getters
     * return. A stored 0.7 is returned as 7.0E-7.
     */
    public double getF070LPRefWavelength() {
        return fMsaPlanningParameters.F070LP_ref_wavel * 1.0E-6;
    }

    public double getF100LPRefWavelength() {
        return fMsaPlanningParameters.F100LP_ref_wavel * 1.0E-6;
    }

    public double getF170LPRefWavelength() {
        return fMsaPlanningParameters.F170LP_ref_wavel * 1.0E-6;
    }

    public double getF290LPRefWavelength() {
        return fMsaPlanningParameters.F290LP_ref_wavel * 1.0E-6;
    }

    public double getCLEARRefWavelength() {
        return fMsaPlanningParameters.CLEAR_ref_wavel * 1.0E-6;
    }

    public double getF110WRefWavelength() {
        return fMsaPlanningParameters.F110W_ref_wavel * 1.0E-6;
    }

    public double getF140XRefWavelength() {
        return fMsaPlanningParameters.F140X_ref_wavel * 1.0E-6;
    }

    /**
     * The remaining MSA planning values are returned without any scaling.
     */
    public double getSpectralOverlapThreshold() {
        return fMsaPlanningParameters.spectral_overlap_thresh;
    }

    public double getMsaPlatescale() {
        return fMsaPlanningParameters.avg_plate_scale;
    }

    public int getPrismMinSeparation() {
        return fMsaPlanningParameters.prism_disp_sep;
    }

    public int getGratingMinSeparation() {
        return fMsaPlanningParameters.min_sep_gratings;
    }

    public double getMarginTightlyConstrained() {
        return fMsaPlanningParameters.margin_tightly_constr;
    }

    public double getMarginConstrained() {
        return fMsaPlanningParameters.margin_constr;
    }

    public double getMarginMidpoint() {
        return fMsaPlanningParameters.margin_midpoint;
    }

    public double getMarginUnconstrained() {
        return fMsaPlanningParameters.margin_unconstr;
    }

    public int getMsataRefStarWindowDisp() {
        return fMsaPlanningParameters.MSATA_refstar_window_disp;
    }

    public int getMsataRefStarWindowXdisp() {
        return fMsaPlanningParameters.MSATA_refstar_window_xdisp;
    }

    public List<MsaReferenceStarBin> getMsaReferenceStarBins() {
        return fMsaPlanningParameters.msaReferenceStarBins;
    }

    /**
     * The visit start overhead is the sum of two timing-model fields, for example 30 + 120 = 150.
     * The in-between and end overheads are single fields.
     */
    public int getVisitStartOverheadDuration() {
        return fTimingModel.fOssOpeConstraintDuration + fTimingModel.fVisitStartOverheadDuration;
    }

    public int getVisitInBetweenOverheadDuration() {
        return fTimingModel.fVisitInBetweenOverheadDuration;
    }

    public int getVisitEndOverheadDuration() {
        return fTimingModel.fVisitEndOverheadDuration;
    }

    public double getMiriTaDataTransferRate() {
        return fTimingModel.fMiriTaDataTransferRate;
    }

    /**
     * A null location returns false without consulting the crowded-field circles.
     */
    public boolean isInCrowdedField(Point2D location) {
        return location != null && fCrowdedFgsCircles.isInCrowdedField(location);
    }

    /**
     * Returns the wavelength array that the MSA tables hold for one grating/filter pair and
     * shutter position.
     */
    public float[] getDetectorWavelengths(String gratingFilter, MsaShutterMapFactory.ShutterPosition shutterPosition) {
        return fMsaWavelengthTables.getWavelengths(gratingFilter, shutterPosition);
    }

    /**
     * BigDecimal.valueOf uses the double's shortest decimal string, so rounding half-up to two
     * places works as it would on paper: 1.235 becomes 1.24, and 0.6049 becomes 0.6.
     */
    public double getGratingFilterMinWavelengh(String gratingFilter) {
        return BigDecimal.valueOf(fMsaWavelengthTables.getMinWavelength(gratingFilter)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public double getGratingFilterMaxWavelengh(String gratingFilter) {
        return BigDecimal.valueOf(fMsaWavelengthTables.getMaxWavelength(gratingFilter)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Returns the regions field of the parsed table directly.
     */
    public List<SusceptibilityRegions.SusceptibilityRegion> getNirissSusceptibilityRegions() {
        return fNirissSusceptibilityRegions.regions;
    }

    public List<SusceptibilityRegions.SusceptibilityRegion> getNircamSusceptibilityRegions() {
        return fNircamSusceptibilityRegions.regions;
    }

    /**
     * Dividing by 24*60*60 treats the stored interval as seconds. Integer division truncates to
     * whole days, so 129600 gives 1, not 1.5.
     */
    public int getMtShadowMinimumIntervalInDays() {
        return fVisitScheduling.fMtShadowMinimumInterval / (24 * 60 * 60);
    }

    public int getMtShadowIntervalOffsetInDays() {
        return fVisitScheduling.fMtShadowIntervalOffset / (24 * 60 * 60);
    }

    /**
     * Finds the FrameTime for an instrument's subarray within the given project's loaders and
     * returns its stripe parameters.
     */
    public FrameTime.StripeParams getStripeParams(Project project, String instrument, String subarray,
                                        String readoutPattern, Integer outputs) {
        return getSubarrayFrametime(instrument, subarray, readoutPattern, fSubarrayLoaders.get(project), outputs).getStripeParams();
    }

    /**
     * Static, so it works only on the loaders passed in. NIRCam frame times are keyed by output
     * count first and then by subarray; NIRISS and FGS are keyed by subarray alone. NIRSpec and
     * any other name fall to the default and throw IllegalArgumentException.
     */
    private static FrameTime getSubarrayFrametime(String instrument, String subarray, String readoutPattern, SubarrayLoaders subarrayLoaders, Integer outputs) {
        final FrameTime frameTime;

        switch (instrument) {
            case "NIRCam":
                // outputs is used only here. For NIRISS, FGS and MIRI it is ignored.
                frameTime = subarrayLoaders.fNirCamSubarrays.subarrayMap().get(outputs).get(subarray);
                break;

            case "NIRISS":
                frameTime = subarrayLoaders.fNirissSubarrays.subarrayMap().get(subarray);
                break;

            case "FGS":
                frameTime = subarrayLoaders.fFgsSubarrays.subarrayMap().get(subarray);
                break;

            case "MIRI":
                // MIRI frame times are indexed by the readout pattern first, then by subarray name.
                frameTime = subarrayLoaders.fMiriSubarrays.subarrayMap().get(readoutPattern).get(subarray);
                break;

            default:
                throw new IllegalArgumentException("Invalid instrument: " + instrument);
        }

        return frameTime;
    }

    /**
     * Guide-star magnitude limits are looked up by guide star number in the fine guidance sensor
     * table, separately for fixed and moving targets.
     */
    public double getGSFixedBrightestMag(Integer gsNumber) {
        return fFineGuidanceSensor.getGSFixedBrightestMag(gsNumber);
    }

    public double getGSFixedFaintestMag(Integer gsNumber) {
        return fFineGuidanceSensor.getGSFixedFaintestMag(gsNumber);
    }

    public double getGSMovingBrightestMag(Integer gsNumber) {
        return fFineGuidanceSensor.getGSMovingBrightestMag(gsNumber);
    }

    public double getGSMovingFaintestMag(Integer gsNumber) {
        return fFineGuidanceSensor.getGSMovingFaintestMag(gsNumber);
    }

    /**
     * Returns the coronagraphic offset that the NIRCam table holds for the aperture name.
     */
    public Point2D.Double getCoronOffset(String aperture) {
        return fNirCamCoronOffsets.getCoronOffset(aperture);
    }
}
