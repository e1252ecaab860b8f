/*
 * Checks the stopping decisions TerminationRule makes from a set of configurations and a
 * TimingInfo. The checks cover the iteration limit, the configuration count limit, per-iteration
 * and overall time budgets, and whether target set rules are satisfied. Each test builds its own
 * rule and TimingInfo, so nothing is shared between tests. A last test checks the text
 * ObservationRule gives for a slitlet pattern.
 */
package edu.belsavel.libmpt.planner.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.catalogs.ThinSource;
import edu.belsavel.libmpt.model.NirSpecShutterOffset;
import edu.belsavel.libmpt.planner.TimingInfo;
import edu.belsavel.util.coords.Coords;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TerminationRuleTest {

    /** The rule ConcretePlanRule builds: three hours, a configuration limit and no further iteration. */
    private static TerminationRule planRuleLimits(int configurations) {
        TerminationRule rule = new TerminationRule();
        rule.setMaxSecondsToFindSolution(ConcretePlanRule.MPT_TIMEOUT_SECONDS);
        rule.setMaxNumberOfConfigurations(configurations);
        // With the iteration limit at zero, the first check still lets the search run; only the
        // check after an iteration reset ends it.
        rule.setMaxNumberOfIterations(0);
        return rule;
    }

    @Test
    void searchRunsOneIterationThenEnds() {
        TerminationRule rule = planRuleLimits(5);
        TimingInfo timing = new TimingInfo();

        assertFalse(rule.shouldTerminate(Set.of(), timing), "the first iteration must run");
        // Each resetIteration counts as one finished iteration.
        timing.resetIteration();
        assertTrue(rule.shouldTerminate(Set.of(), timing));
    }

    @Test
    void configurationLimitEndsTheSearchWhenReached() {
        TerminationRule rule = planRuleLimits(2);
        TimingInfo timing = new TimingInfo();

        // The limit is reached rather than exceeded: one configuration keeps searching, and two
        // end the search.
        assertFalse(rule.shouldTerminate(Set.of("c1"), timing));
        assertTrue(rule.shouldTerminate(Set.of("c1", "c2"), timing));
    }

    @Test
    void solutionClockRestartsEachIterationButThePlanClockDoesNot() throws InterruptedException {
        TerminationRule perSolution = new TerminationRule();
        TerminationRule overall = new TerminationRule();
        TimingInfo timing = new TimingInfo();

        // The budgets double until a check comes within one of the restart, so no pause of the machine fails the test.
        for (double seconds = 0.05; ; seconds *= 2) {
            perSolution.setMaxSecondsToFindSolution(seconds);
            overall.setMaxSecondsToFindOverallSolution(seconds);
            // Sleeping one millisecond past the budget makes sure both clocks have run out before
            // the first pair of checks.
            Thread.sleep((long) (seconds * 1000) + 1);
            assertTrue(perSolution.shouldTerminate(Set.of(), timing));
            assertTrue(overall.shouldTerminate(Set.of(), timing));

            // After the reset, only the per-solution clock starts again, so the overall rule must
            // still want to stop.
            timing.resetIteration();
            boolean solutionEnded = perSolution.shouldTerminate(Set.of(), timing);
            assertTrue(overall.shouldTerminate(Set.of(), timing));
            // If the solution clock still reads expired, the machine paused for longer than the
            // budget after the reset, so the budget doubles and the loop retries.
            if (!solutionEnded) {
                break;
            }
            // The budgets run 0.05, 0.1, 0.2 and so on up to 3.2 seconds; at 6.4 this assertion
            // fails, which allows seven tries.
            assertTrue(seconds < 5, "the solution clock restarts with each iteration");
        }
    }

    @Test
    void targetSetRulesEndTheSearchOnlyWhenAllAreSatisfied() {
        TargetSetRule done = new TargetSetRule();
        // A target set rule given an empty request list counts as satisfied; one whose requests
        // were never set does not.
        done.setRequests(List.of());
        TargetSetRule notStarted = new TargetSetRule();
        TerminationRule rule = new TerminationRule();
        TimingInfo timing = new TimingInfo();

        rule.setTargetSetRules(Set.of(done));
        assertTrue(rule.shouldTerminate(Set.of(), timing));

        rule.setTargetSetRules(Set.of(done, notStarted));
        assertFalse(rule.shouldTerminate(Set.of(), timing));

        rule.setTargetSetRules(Set.of());
        // An empty set of target set rules does not end the search.
        assertFalse(rule.shouldTerminate(Set.of(), timing));

        // A source preference on a catalog with nothing completed yet is not met.
        SourceCatalog catalog = new SourceCatalog() {
            public List<? extends Source> getSources() { return List.of(new ThinSource(1, 10.0, 20.0)); }
            public Source getSource(int id) { return getSources().get(0); }
            public Coords getReferencePointing() { return null; }
            public String getName() { return "field"; }
            public String getUid() { return "field"; }
            public Set<? extends Source> getCandidates() { return Set.copyOf(getSources()); }
        };
        SourcePreferenceRule every = new SourcePreferenceRule();
        // EVERY requires all of the catalog's sources, and none has been completed, so the rule
        // that was satisfied before is no longer satisfied.
        every.setType(SourcePreferenceRule.AmountType.EVERY);
        every.setCandidateSet(catalog);
        done.setSourcePreferences(Set.of(every));
        rule.setTargetSetRules(Set.of(done));
        assertFalse(rule.shouldTerminate(Set.of(), timing));
    }

    @Test
    void observationRuleDescribesItsSlitletPatternOnce() {
        ObservationRule rule = new ObservationRule();
        rule.setSlitletPattern(List.of(new NirSpecShutterOffset(0, 1), new NirSpecShutterOffset(0, -1)));
        // Offsets print as (d,s) with no separator between them, and an unset sweet spot prints as
        // null.
        assertEquals("Slitlet Pattern: (0,1)(0,-1); Sweet Spot: null; ", rule.getDescription());
    }
}
