package edu.belsavel.libmpt.providers;

import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.rules.PlanRule;

import java.util.Optional;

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
     * Above this many consecutive pointings without guide stars, the search warns that finding
     * any is unlikely.
     */
    int MAX_SEQUENTIAL_POINTINGS_WITH_NO_GS_BEFORE_WARNING = 10;

    /** Checks a pointing (and position angle) for guide stars without a rule. */
    default boolean hasGuideStars(PointingAndOrient pointingAndPositionAngle) {
        return hasGuideStars(null, pointingAndPositionAngle);
    }

    /** Consecutive pointings found without guide stars since the last one that had them. */
    default int getPointingsSinceLastFoundGuideStars() {
        return 0;
    }

    /** Empty when the service has no answer; false when no checked pointing had guide stars. */
    default Optional<Boolean> hadAnyGuideStars() {
        return Optional.empty();
    }

    /**
     * Guide star service that always reports guide stars as available.
     */
    GuideStarService DISABLED = (rule, point) -> true;
}
