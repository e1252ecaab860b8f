package edu.belsavel.libmpt.providers;

import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.rules.PlanRule;

/**
 * Service for finding guide stars.
 *
 */
public interface GuideStarService {
    /**
     * Checks if guide stars are available for the given rule and pointing (and position angle).
     * @param rule rule that needs the given pointing
     * @param pointingAndPositionAngle pointing (and position angle) a guide star might be needed for
     * @return true if there are available guide stars
     */
    boolean hasGuideStars(PlanRule rule, PointingAndOrient pointingAndPositionAngle);

    /**
     * Guide star service that always reports guide stars as available.
     */
    GuideStarService DISABLED = (rule, point) -> true;
}
