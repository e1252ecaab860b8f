/*
 * Checks that JwstPrdManager.getInstance resolves to the MSA PRD provider and that this provider
 * hands out the right shutter configurations by version. setUp runs once before all tests. It
 * writes a cached version-7.5 MSA state file under the user's home, and it does this before
 * fetching the manager. The tests read the current configuration, the all-closed version "-1", the
 * cached version, and an unknown version, which resolves to the current configuration.
 */
package edu.belsavel.jwst.msa.prd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.model.NirSpecShutterIndex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The PRD's MSA jobs through the provider that getInstance finds: the shutter configurations by
 * version.
 */
class MsaInstrumentPrdTest {

    static JwstPrdManager<Configuration> prd;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void setUp() throws Exception {
        // A cached MSA state of version 7.5 under the test's home, with one stuck-open shutter.
        Path cached = Path.of(System.getProperty("user.home"), ".AptPrdCache", "7.5", "jwst_nirspec_msaoper_0001.json");
        // createDirectories succeeds when the folders already exist, and writeString truncates any
        // earlier file, so a rerun starts from the same one-shutter content.
        Files.createDirectories(cached.getParent());
        Files.writeString(cached, "{\"msaoper\": [{\"Q\": 2, \"x\": 5, \"y\": 6, \"state\": \"open\"}]}");
        prd = JwstPrdManager.getInstance();
    }

    static long count(Configuration configuration, ShutterState state) {
        // Scans every shutter index and counts those in the given state. For example, the current
        // configuration yields 3 stuck-open and 5 stuck-closed shutters.
        return NirSpecShutterIndex.all().filter(i -> configuration.getShutterState(i) == state).count();
    }

    @Test
    void currentConfigurationHasTheFilesStuckShutters() {
        assertInstanceOf(MsaInstrumentPrd.class, prd);
        Configuration current = prd.getCurrentMsaShutterConfiguration();
        assertEquals(NirSpecShutterIndex.COUNT, current.shutters().shutterCount());
        assertEquals(ShutterState.STUCK_CLOSED, current.getShutterState(NirSpecShutterIndex.of(1, 12, 40)));
        assertEquals(ShutterState.STUCK_OPEN, current.getShutterState(NirSpecShutterIndex.of(1, 200, 85)));
        assertEquals(ShutterState.STUCK_OPEN, current.getShutterState(NirSpecShutterIndex.of(4, 365, 99)));
        // These counts run over all shutters, not only the ones checked above. Two of the three
        // stuck-open shutters and one of the five stuck-closed shutters are spot-checked.
        assertEquals(3, count(current, ShutterState.STUCK_OPEN));
        assertEquals(5, count(current, ShutterState.STUCK_CLOSED));
    }

    @Test
    void configurationsByVersion() {
        // The current version returns the very same instance as the current configuration, not
        // just an equal one.
        assertSame(prd.getCurrentMsaShutterConfiguration(), prd.getMsaStateByVersion(prd.getCurrentVersion()));
        Configuration allClosed = prd.getMsaStateByVersion("-1");
        assertEquals("-1", allClosed.getVersionOfInitialState());
        // Every one of the COUNT shutters is plain CLOSED, so version "-1" carries no stuck
        // shutters.
        assertEquals(NirSpecShutterIndex.COUNT, count(allClosed, ShutterState.CLOSED));
        Configuration cached = prd.getMsaStateByVersion("7.5");
        assertEquals("7.5", cached.getVersionOfInitialState());
        assertEquals(ShutterState.STUCK_OPEN, cached.getShutterState(NirSpecShutterIndex.of(2, 5, 6)));
        // The cached file lists a single shutter, so version 7.5 has exactly one stuck shutter in
        // total. The current configuration's five stuck-closed shutters are not carried over.
        assertEquals(1, count(cached, ShutterState.STUCK_OPEN) + count(cached, ShutterState.STUCK_CLOSED));
        // A version neither cached nor served falls back to the current configuration.
        assertSame(prd.getCurrentMsaShutterConfiguration(), prd.getMsaStateByVersion("8.0"));
    }
}
