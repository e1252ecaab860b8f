/*
 * Checks that Cosi runs each annotated constraint once at initialization and again only when a
 * value it read changes.
 */
package edu.belsavel.CoSI;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CosiTest {

    private final CosiObject<String> fVersion = new CosiObject<>("1.0");
    private final CosiBoolean fEnabled = CosiBoolean.make(false);
    private final List<String> fRuns = new ArrayList<>();

    @CosiConstraint
    private void versionConstraint() {
        fRuns.add("version " + fVersion.get());
    }

    @CosiConstraint(priority = 40)
    private void enabledConstraint() {
        fRuns.add("enabled " + fEnabled.get());
    }

    @Test
    void constraintsRunAgainOnlyWhenAValueTheyReadChanges() {
        Cosi.completeInitialization(this, CosiTest.class);
        assertEquals(2, fRuns.size());
        fRuns.clear();

        // Both calls set the value already held, so set returns before touching any dependant.
        fVersion.set("1.0");
        fEnabled.set(false);
        assertEquals(List.of(), fRuns);

        fVersion.set("2.0");
        // Each set re-runs only the constraint that read that value, so runs follow call order;
        // priority 40 only matters among the dependants of one set.
        fEnabled.set(true);
        assertEquals(List.of("version 2.0", "enabled true"), fRuns);
    }
}
