/*
 * Tests the CSV form of shutter configurations through ConfigurationIO. A configuration exported
 * to a file imports again with every shutter in the same state and takes its name from the file. A
 * CSV stream with an unterminated quote fails with an IOException that names the offending line.
 */
package edu.belsavel.libmpt.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.io.configuration.ConfigurationIO;
import edu.belsavel.libmpt.model.NirSpecInstrumentModel;
import edu.belsavel.libmpt.model.NirSpecShutterIndex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationCsvTest {

    private final NirSpecInstrumentModel fModel = new NirSpecInstrumentModel();

    @Test
    void exportedConfigurationImportsWithTheSameShutterStates(@TempDir File folder) throws IOException {
        // A configuration made with a null argument already holds the model's stuck shutters, so
        // the stream below can find a stuck-closed one.
        Configuration.ModifiableConfiguration config = fModel.makeConfiguration(null);
        NirSpecShutterIndex stuckClosed = fModel.locations()
                .filter(index -> config.getShutterState(index) == ShutterState.STUCK_CLOSED).findFirst().orElseThrow();
        // The last shutter ends the last row of the file.
        NirSpecShutterIndex last = fModel.locations().reduce((first, second) -> second).orElseThrow();
        // Opens the first shutter, an inner one, the last one, and the stuck-closed one. Opening
        // the stuck-closed shutter produces STUCK_CLOSED_CONFLICT, so the round trip must also
        // preserve conflict states.
        for (NirSpecShutterIndex index : List.of(NirSpecShutterIndex.of(1, 1, 1), NirSpecShutterIndex.of(2, 40, 7),
                last, stuckClosed)) {
            config.setShutterState(index, ShutterState.OPEN);
        }
        assertEquals(ShutterState.STUCK_CLOSED_CONFLICT, config.getShutterState(stuckClosed));

        File file = new File(folder, "mask.csv");
        ConfigurationIO.exportConfiguration(config, file, fModel);
        Configuration.ModifiableConfiguration read = ConfigurationIO.importConfiguration(file, fModel);

        // The name comes from the file name without its extension, so "mask.csv" becomes "mask".
        assertEquals("mask", read.getName());
        assertEquals(states(config), states(read));
        // The imported configuration still has stuck-open shutters.
        assertTrue(fModel.locations().anyMatch(index -> read.getShutterState(index) == ShutterState.STUCK_OPEN));
    }

    @Test
    void unterminatedQuoteIsThrownWithItsLine() {
        IOException error = assertThrows(IOException.class, () -> ConfigurationIO.importConfigurationCsv(
                new ByteArrayInputStream("# header\n1,\"0\n".getBytes(StandardCharsets.UTF_8)), fModel));
        assertTrue(error.getMessage().contains("line 2"), error.getMessage());
    }

    private List<ShutterState> states(Configuration config) {
        // Collects the states in the model's location order, so comparing two lists compares
        // shutter by shutter.
        return fModel.locations().map(config::getShutterState).collect(Collectors.toList());
    }
}
