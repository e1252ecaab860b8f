/*
 * Checks that versions sort numerically component by component, and that equalOrAfter includes the
 * project's own version.
 */
package edu.belsavel.apt.utilities.compatibility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProjectTest {
    @Test
    void versionsAreOrderedNumericallyPerComponent() {
        Project oss = new Project("Dummy OSS", "100.0", Project.VersionComparator.stringVersionComparator) {};
        List<String> versions = new ArrayList<>(List.of("100.0", "8.1", "9.10", "9.2", "8.1.0"));
        versions.sort(oss::compare);
        // 8.1 and 8.1.0 compare equal because a missing component counts as 0, so the stable sort
        // keeps their input order. 9.2 comes before 9.10 since 2 < 10.
        assertEquals(List.of("8.1", "8.1.0", "9.2", "9.10", "100.0"), versions);
        assertTrue(oss.equalOrAfter("100.0"));
        assertTrue(oss.equalOrAfter("8.1"));
        assertFalse(oss.equalOrAfter("100.1"));
    }
}
