/*
 * Reads and writes shutter configurations as CSV text. Each row holds one dispersion index and
 * each column one spatial index, with "0" for an open shutter and "1" for a closed one. The File
 * methods open and close a stream and hand it to the stream methods; import also names the
 * configuration after the file. Export walks every shutter location of the model sorted by
 * dispersion, then spatial. Import rebuilds indices from row and column position, counting both
 * from 1, and sets only the shutters marked open.
 */
package edu.belsavel.libmpt.io.configuration;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.Configuration.ModifiableConfiguration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.utilities.csv.CSVReader;
import edu.belsavel.utilities.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Comparator;
import java.util.List;

public class ConfigurationIO {

    /**
     * Makes simpler the bimap for convert shutter states into CSV symbols.
     */
    private static final BiMap<ShutterState, String> fStateConverter = ImmutableBiMap.of(
            ShutterState.OPEN,   "0",
            ShutterState.CLOSED, "1");
    
    private static final String SEPARATOR = ",";
    
    private static final String NEWLINE = "\n";

    public static ModifiableConfiguration importConfiguration(File file, InstrumentModel<? extends ShutterIndex> model) throws IOException {
        try (InputStream is = new FileInputStream(file)) {
            ModifiableConfiguration config = importConfigurationCsv(is, model);
            config.setName(FileUtils.getFilenameWithoutExtension(file));
            return config;
        }
    }

    public static void exportConfiguration(Configuration config, File file, InstrumentModel<? extends ShutterIndex> shutterArray) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            exportConfigurationCsv(config, os, shutterArray);
        }
    }

    public static void exportConfigurationCsv(Configuration config, OutputStream outputStream, InstrumentModel<? extends ShutterIndex> shutterArray) throws IOException {
        // Closing this writer also closes the given stream, so the caller cannot write to it
        // afterwards; text uses the platform default charset.
        try (OutputStreamWriter osw = new OutputStreamWriter(outputStream)) {
            // The header is written without a line break; the first location with spatial index 1
            // writes the newline that ends it.
            osw.write("# This CSV indicates which shutters should be open/closed on the MSA");
            shutterArray.locations()
                    .sorted(
                            Comparator.comparing(ShutterIndex::dispersion)
                                    .thenComparing(ShutterIndex::spatial)
                    )
                    .forEachOrdered(location -> {
                        try {
                            // A newline goes before every spatial index 1 to start a new row, and
                            // a comma goes before every other value. For a 2×3 array the output is
                            // the header, "\n" s11 "," s12 "," s13, then "\n" s21 "," s22 "," s23,
                            // with no trailing newline.
                            osw.write( location.spatial() == 1 ? NEWLINE : SEPARATOR);
                            // Protects against stuck closed conflicts
                            if(config.getShutterState(location).getName().equals(ShutterState.STUCK_CLOSED_CONFLICT.getName())){
	                        	osw.write(toCsv(ShutterState.OPEN));
                            }else{
                            	osw.write(toCsv(config.getShutterState(location)));
                            }
                        } catch (IOException e) {
                            // The forEachOrdered lambda cannot throw a checked exception, so a
                            // write failure leaves this method as an unchecked RuntimeException
                            // wrapping the IOException.
                            throw new RuntimeException(e);
                        }
                    });
        }
    }

    public static ModifiableConfiguration importConfigurationCsv(InputStream csvStream, InstrumentModel<? extends ShutterIndex> shutterArray) throws IOException {
        Preconditions.checkNotNull(csvStream);
        Preconditions.checkNotNull(shutterArray);

        CSVReader reader = new CSVReader(',');
        // Starts from the model's configuration built with a null version; the loop below only
        // ever sets shutters open, so every other shutter keeps this initial state.
        ModifiableConfiguration config = shutterArray.makeConfiguration(null);
        // The given stream is not closed here; the caller owns it, as importConfiguration does
        // with its try block.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(csvStream));
        String line;

        /* Read the CSV by line. Set the shutterArray states. */
        int lineCount = 0;
        
        // Dispersion line begins at 1 for this file, spatial at 1.
        int shutterLineCount = 1;
        while ((line = bufferedReader.readLine()) != null) {
            // Counts every physical line, comment lines included, and is passed to the CSV reader,
            // whereas shutterLineCount advances only on data rows.
            lineCount += 1;

            // skip the header line if there is one
            if (line.startsWith("#")) {
                // A line starting with '#' is skipped wherever it appears and does not use up a
                // dispersion index.
                continue;
            }

            List<String> shutterStates = reader.getFieldArrayFromLine(line, lineCount);
            
            // Spatial line begins at 1 for this file
            int spatialIndex = 1;
            
            // For each value, set the state of the value.
            for (String shutterState : shutterStates) {
            	// The data-row counter is passed first and the column counter second, e.g. the
            	// third value on the second data row gives shutterIndexOf(2, 3).
            	ShutterIndex index = shutterArray.shutterIndexOf(shutterLineCount, spatialIndex);
            	
                // Any symbol missing from the map reads as CLOSED, and so leaves the shutter at
                // its initial state.
                ShutterState state = toState(shutterState, lineCount);
                // If the shutter is open in our current conventions, store it!
                if(state.isOpen()){
                	config.setShutterState(index, state);
                }
                spatialIndex += 1;
            }
            shutterLineCount += 1;
        }
        return config;
    }

    private static ShutterState toState(String csvValue, int lineNo) throws IOException {
        return fStateConverter.inverse().get(csvValue) == null ? ShutterState.CLOSED : fStateConverter.inverse().get(csvValue);
    }

    private static String toCsv(ShutterState state) {
        // Any state other than OPEN and CLOSED is written with CLOSED's symbol.
        return fStateConverter.get(state) == null ? fStateConverter.get(ShutterState.CLOSED) : fStateConverter.get(state);
    }
}
