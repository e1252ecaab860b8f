/*
 * Declares the settings a planning run reads: the planner specification, search area, pointing and
 * orientation, the primary and filler masks, the instrument, shutter-conflict and guide-star
 * models, and the termination rules and groups. Termination can be requested through either setter
 * and is polled through shouldTerminate, which takes the current plans and timing. Two queries
 * check a request's wavelengths, one against a single shutter index and one against the grating
 * and filter choice.
 */
package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.jwst.prd.Filter;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.planner.INamedMsaObject;
import edu.belsavel.libmpt.planner.PointingSpecification;
import edu.belsavel.libmpt.planner.Request;
import edu.belsavel.libmpt.planner.TimingInfo;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.strategy.MsaStrategyType;
import edu.belsavel.libmpt.planner.strategy.SearchArea;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.Set;

public interface PlanRule extends INamedMsaObject{

	public PlannerSpecification getPlannerSpecification();

	public SearchArea getSearchArea();

	/**
	 * There are two terminate setters, one with no argument and one taking a flag. Implementations
	 * decide how the two relate.
	 */
	public void setTerminateNow();
	public void setTerminateNow(boolean terminate);

	/**
	 * The plans set is raw. The shown TerminationRule reads only its size and compares it with its
	 * configuration limit.
	 */
	public boolean shouldTerminate(Set plans, TimingInfo timingInfo);

	public String getConfigurationScript();
	public String getName();
	public Angle getApa();
	public Angle getTheta();
	public PointingSpecification getOrientSpecification();
	public Coords getReferencePointing();
	public String getDescription();
	/**
	 * Termination rules and plan groups are returned as sets, so the type promises no order among
	 * them.
	 */
	public Set<TerminationRule> getTerminationRules();
	public Set<PlanGroup> getGroups();
	public MsaStrategyType getStrategy();
	public MsaShutterConflictModel getShutterConflictModel();
	public Filter getTransformationFilter();
	public InstrumentModel getInstrumentModel();
	public GuideStarService getGuideStarService();
	public boolean isMosFsMode();
	public boolean isFixedPointingMode();
	public boolean getAllowContaminants();
	public String getHeatmapSaveDirectory();
	public Mask getPrimaryMask();
	public Mask getFillerMask();
	public boolean isShutterAvailableForWavelength(InstrumentModel.ShutterIndex index, Request request, boolean strict);
	/**
	 * Both the flag and the result are boxed Booleans, so callers should handle null unless the
	 * implementation rules it out.
	 */
	public Boolean areWavelengthsCompatibleWithGratingFilters(Request request, Boolean primary);

}
