/*
 * Adapts the NIRSpec MSA to the planner's instrument interface: shutter indices, configurations,
 * masks, conflict models, grating filters and slitlets. The constructor fetches the PRD singleton
 * once and hands it to the MSA model, so both read the same PRD data. Configurations start from a
 * PRD MSA state and are sized to every shutter. Masks are built from a configuration widened to
 * every shutter, using a conflict model built from a planner specification.
 */
package edu.belsavel.libmpt.model;

import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.configuration.ArrayConfiguration;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The NIRSpec MSA planner model: four quadrants of shutters, their configurations from the PRD,
 * and the masks, conflicts, gratings and slitlets the planner uses. Equality is identity.
 */
public class NirSpecInstrumentModel implements InstrumentModel<NirSpecShutterIndex> {

    /**
     * Fetched in the constructor and kept for this model's lifetime; MSA states and the default
     * overlap threshold come from it.
     */
    private final JwstPrdManager<Configuration> fPrd;
    private final NirSpecMsaModel fMsaModel;

    @SuppressWarnings("unchecked")
    public NirSpecInstrumentModel() {
        fPrd = JwstPrdManager.getInstance();
        fMsaModel = new NirSpecMsaModel(fPrd);
    }

    @Override
    public NirSpecMsaModel msaModel() {
        return fMsaModel;
    }

    @Override
    public Stream<NirSpecShutterIndex> locations() {
        return NirSpecShutterIndex.all();
    }

    @Override
    public NirSpecShutterIndex shutterIndexOf(int dispersion, int spatial) {
        // Takes a global row and column across the quadrants, not per-quadrant ones.
        // ConfigurationIO calls it with the 1-based CSV row and field.
        return NirSpecShutterIndex.ofGlobal(dispersion, spatial);
    }

    @Override
    public NirSpecShutterIndex shutterIndexOf(int quadrant, int dispersion, int spatial) {
        return NirSpecShutterIndex.of(quadrant, dispersion, spatial);
    }

    @Override
    public ShutterOffset shutterOffsetOf(int dispersion, int spatial) {
        return new NirSpecShutterOffset(dispersion, spatial);
    }

    /**
     * @param version a PRD MSA-state version, or null for the current one
     */
    @Override
    public Configuration.ModifiableConfiguration makeConfiguration(String version) {
        // Builds a new array of NirSpecShutterIndex.COUNT states from the PRD state, so each call
        // returns an editable configuration.
        return new ArrayConfiguration(fPrd.getMsaStateByVersion(version), NirSpecShutterIndex.COUNT);
    }

    @Override
    public Configuration.ModifiableConfiguration copyConfiguration(Configuration configuration) {
        // Keeps the stored version and open-shutter set. A null set becomes an empty HashSet, so
        // the copy always has a set of its own that it can edit.
        ArrayConfiguration copy = new ArrayConfiguration(configuration, NirSpecShutterIndex.COUNT, configuration.getStoredVersion(),
                new HashSet<>(Optional.ofNullable(configuration.getStoredOpenShutters()).orElse(Set.of())));
        // Only a modifiable configuration has a name to carry over; any other source leaves the
        // copy unnamed.
        if (configuration instanceof Configuration.ModifiableConfiguration modifiable) {
            copy.setName(modifiable.getName());
        }
        return copy;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Mask makeMaskForConfiguration(Configuration configuration, MsaShutterConflictModel conflictModel) {
        // Constant configurations hold a single shutter state: spread it over every shutter.
        Configuration full = configuration.shutters().shutterCount() == NirSpecShutterIndex.COUNT
                ? configuration : new ArrayConfiguration(configuration, NirSpecShutterIndex.COUNT);
        // The mask reads a state for every index in NirSpecShutterIndex.ALL, so it must get the
        // widened configuration.
        return new NirSpecConfigurationMask(full, conflictModel);
    }

    /**
     * Multiplexing follows the grating specification's minimum (none: one source per row); the
     * search parameters give ignore-stuck-open and, with a shutter offset map, the spectral overlap
     * model, whose threshold defaults to the PRD's. A null specification gives the defaults.
     */
    @Override
    public MsaShutterConflictModel<NirSpecShutterIndex> makeShutterConflictModel(PlannerSpecification plannerSpecification) {
        GratingSpecification gratings = plannerSpecification == null ? null : plannerSpecification.getGratingSpecification();
        SearchParametersSpecification search = plannerSpecification == null ? null : plannerSpecification.getSearchParameters();
        // A null specification, a missing grating specification or an empty minimum all give
        // WHOLE_ROW, which allows one source per row.
        int limit = gratings == null ? NirSpecShutterConflictModel.WHOLE_ROW : gratings.getMultiplexingMinimum().orElse(NirSpecShutterConflictModel.WHOLE_ROW);
        MsaShutterOffsetMap map = search == null ? null : search.getSpectralOverlapShutterOffsetMap();
        // The threshold is used only when an offset map exists; without a map there is no spectral
        // overlap model.
        double threshold = search == null || search.getSpectralOverlapThreshold() == null
                ? fPrd.getSpectralOverlapThreshold() : search.getSpectralOverlapThreshold();
        // Ignoring stuck-open shutters needs a search specification; with none it is false.
        return new NirSpecShutterConflictModel(limit, search != null && search.getIgnoreStuckOpen(),
                map == null ? null : new MsaShutterOffsetModel(map, threshold));
    }

    @Override
    public NirSpecGratingFilter getGratingFilter(String name) {
        // Matches the enum constant name, such as "G140M_F070LP", not the "G140M/F070LP" form from
        // toString. An unknown or null name returns null.
        return Arrays.stream(NirSpecGratingFilter.values()).filter(g -> g.name().equals(name)).findFirst().orElse(null);
    }

    @Override
    public NirSpecSlitlet getMsaSlitlet(String name) {
        return Arrays.stream(NirSpecSlitlet.values()).filter(s -> s.name().equals(name)).findFirst().orElse(null);
    }
}
