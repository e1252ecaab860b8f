/*
 * Loads and saves plans. Import reads a PlanSpecification through PlanDeserializer and turns it
 * into a Plan against an instrument model and candidate catalogs. Export wraps a Plan in a
 * PlanSpecification and hands it to PlanSerializer. The File variant only opens a stream and
 * delegates to the stream variant.
 */
package edu.belsavel.libmpt.io.plan;

import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.io.plan.specification.PlanSpecification;
import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public class PlanIO {


    public static Plan importPlan(File file,
                                   InstrumentModel instrument,
                                   Collection<SourceCatalog> candidateCatalogs,
                                   Class<? extends InstrumentModel.ShutterOffset> shutterClass,
                                   Class<? extends GratingFilter> gratingFilterClass,
                                   Class<? extends MsaSlitlet> slitletClass,
                                   Class<? extends MsaSweetSpot> sweetSpotClass) throws IOException {

        // The file stream is closed when the import returns or throws, after toPlan has finished.
        try (InputStream sourceStream = new FileInputStream(file)) {
            return importPlanJson(sourceStream,
                    instrument,
                    candidateCatalogs,
                    shutterClass,
                    gratingFilterClass,
                    slitletClass,
                    sweetSpotClass);
        }

    }

    public static void exportPlanJson(Plan plan, OutputStream outputStream) {
        // The plan is first flattened into its serializable specification form before the
        // serializer writes it to the stream.
        PlanSpecification planSpecification = new PlanSpecification(plan);
        PlanSerializer planSerializer = new PlanSerializer(planSpecification);
        planSerializer.planSpecification(outputStream);
    }


    public static Plan importPlanJson(InputStream sourceStream,
                                      InstrumentModel instrument,
                                      Collection<SourceCatalog> candidateCatalogs,
                                      Class<? extends InstrumentModel.ShutterOffset> shutterClass,
                                      Class<? extends GratingFilter> gratingFilterClass,
                                      Class<? extends MsaSlitlet> slitletClass,
                                      Class<? extends MsaSweetSpot> sweetSpotClass) throws IOException {

        // Parsing and conversion run as one chain: the specification read from the stream goes
        // straight into toPlan, which resolves catalogs among the given candidates and rebuilds
        // the configurations against the instrument.
        return new PlanDeserializer<>(sourceStream,
                shutterClass,
                gratingFilterClass,
                slitletClass,
                sweetSpotClass).planSpecification()
                .toPlan(instrument, candidateCatalogs);

    }
}
