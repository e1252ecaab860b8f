package edu.belsavel.jwst.msa.prd;

import edu.belsavel.apt.utilities.compatibility.Project;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.model.NirSpecMsaShutterMapFactory;

/**
 * The PRD manager that JwstPrdManager.getInstance finds by reflection: its MSA configurations are
 * built by the NIRSpec shutter map factory.
 */
public class MsaInstrumentPrd extends JwstPrdManager<Configuration> {

    /** The one project the manager's per-project getters answer for. */
    public static final Project PROJECT = new Project("Dummy OSS", "100.0", Project.VersionComparator.stringVersionComparator) {};

    private MsaInstrumentPrd() {
        super(new NirSpecMsaShutterMapFactory(), PROJECT);
    }

    public static JwstPrdManager<Configuration> provider() {
        return new MsaInstrumentPrd();
    }
}
