/*
 * Gives metadata for each shutter and picks the primary source among the sources that a group of
 * shutters covers.
 */
package edu.belsavel.libmpt.configuration;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;
import edu.belsavel.libmpt.plan.PlannedConfiguration;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public interface ConfigurationMetaData {

    ShutterMetaData getShutterMetaData(ShutterIndex shutterIndex);

    /**
     * Ranks the covered sources by id without duplicates and returns the lowest-id driver, or else
     * the lowest-id filler. If there is neither and the configuration is not master background, it
     * returns the lowest-id source. For example, covered sources 7 and 3 with drivers {7} give 7,
     * and with no drivers and fillers {3, 7} they give 3. No sources, or master background with no
     * driver or filler, gives null.
     */
    default Source findPrimarySource(Collection<ShutterIndex> shutters, PlannedConfiguration plannedConfiguration) {
        List<Source> availableSources = shutters.stream()
                .flatMap(shutter -> getShutterMetaData(shutter).getSources().stream())
                .distinct()
                .sorted()
                .collect(Collectors.toList());

        Set<? extends Source> drivers = plannedConfiguration.getDrivers();
        Optional<Source> primarySource = availableSources.stream().filter(drivers::contains).findFirst();

        if (primarySource.isEmpty()) {
            Set<? extends Source> fillers = plannedConfiguration.getFillers();
            primarySource = availableSources.stream().filter(fillers::contains).findFirst();
        }

        if (primarySource.isEmpty() && !plannedConfiguration.getMasterBackground())
            primarySource = availableSources.stream().findFirst();

        return primarySource.orElse(null);
    }

    interface ModifiableConfigurationMetaData extends ConfigurationMetaData {

        void setShutterMetaData(ShutterIndex shutterIndex, ShutterMetaData metaData);
    }
}
