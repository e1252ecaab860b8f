/*
 * Serializable form of one exposure: its name, grating-filter and slitlet names, pointing RA and
 * Dec in degrees, and the IDs of its targets. toPlannedExposure rebuilds the exposure by looking
 * names up on the instrument and deriving pointing and orientation from the stored RA/Dec and the
 * plan's pointing and V3PA. It then computes the target set with MsaSearchEngine from the
 * candidates, the pointing and the configuration's shutters.
 */
package edu.belsavel.libmpt.io.plan.specification;

import com.fasterxml.jackson.annotation.JsonProperty;

import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.rules.Setup;
import edu.belsavel.libmpt.planner.strategy.MsaSearchEngine;
import edu.belsavel.libmpt.utilities.SkyUtil;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "exposure")
public class PlannedExposureSpecification {

    @JsonProperty
    @XmlAttribute
    private String name;

    @JsonProperty
    @XmlAttribute
    private String gratingFilter;

    @JsonProperty
    @XmlAttribute
    private String msaSlitlet;

    @JsonProperty
    @XmlAttribute
    private double ra;

    @JsonProperty
    @XmlAttribute
    private double dec;

    @JsonProperty
    @XmlList
    private List<Integer> sourceIds;

    public PlannedExposureSpecification() {
    }

    PlannedExposureSpecification(PlannedExposure plannedExposure) {
        assert plannedExposure != null;

        name = plannedExposure.getName();

        Optional<Setup> setupOpt = Optional.ofNullable(plannedExposure.getSetup());
        // A missing setup, or a setup without a grating filter or slitlet, leaves the matching
        // name null.
        gratingFilter = setupOpt.map(Setup::getGratingFilter).map(GratingFilter::name).orElse(null);
        msaSlitlet = setupOpt.map(Setup::getMsaSlitlet).map(MsaSlitlet::name).orElse(null);

        Coords coords = plannedExposure.getPosition().getCoords();
        // Stored in degrees; getPointingAndOrient converts them back with Angle.degrees.
        ra = coords.ra().inDegrees();
        dec = coords.dec().inDegrees();

        // Sorted so equal target sets write identical lists.
        sourceIds = plannedExposure.getTargetSet().stream().map(Source::getId).sorted().collect(Collectors.toList());
    }

    PlannedExposure toPlannedExposure(InstrumentModel instrument,
                                      PlannedConfiguration plannedConfiguration,
                                      Coords coords,
                                      Angle v3pa,
                                      Angle theta,
                                      SourceCatalog catalog,
                                      Set<SourceCatalog> stCatalogs) {

        PlannedExposure result = new PlannedExposure();
        result.setName(name);

        // Point And Orient
        PointingAndOrient pointingAndOrient = getPointingAndOrient(instrument, coords, v3pa, theta);
        // Must be set before the target set is computed, which reads it back from result.
        result.setPointingAndOrient(pointingAndOrient);

        // The owning configuration's shutter configuration is one input to the target-set search
        // below.
        result.setConfig(plannedConfiguration);

        // The grating filter and slitlet are looked up by their saved names; the first Setup
        // argument is null.
        result.setup = new Setup<>(null, instrument.getGratingFilter(gratingFilter));
        result.setup.setMsaSlitlet(instrument.getMsaSlitlet(msaSlitlet));

        // Target set is computed against all candidate catalogs, then the candidates are reset
        Set<SourceCatalog> candidates = new HashSet<>(stCatalogs);
        // Adding catalog widens the search to the plan's main catalog; the HashSet holds it only
        // once if it is also a primary or filler catalog.
        candidates.add(catalog);
        result.setCandidates(candidates);

        result.setTargetSet(MsaSearchEngine.forModel(instrument).calculateTargetSet(
                result.getAllCandidates(),
                result.getPointingAndOrient(),
                result.getConfig().getShutterConfig()));
        // After the search, only the primary and filler catalogs remain as candidates, while the
        // target set found above is kept.
        result.setCandidates(stCatalogs);

        return result;
    }

    /**
     * The plan-level V3PA is corrected for the offset from the reference pointing to this
     * exposure's RA/Dec.
     */
    private PointingAndOrient getPointingAndOrient(InstrumentModel instrument, Coords coords, Angle planV3pa, Angle theta) {
        // The exposure's own RA/Dec is the pointing; the reference pointing enters only the V3PA
        // correction.
        MsaCoords msaCoords = MsaCoords.fromCoords(new Coords(Angle.degrees(ra), Angle.degrees(dec)));
        Angle v3pa = SkyUtil.correctedV3PositionAngleAtOffsetUsingSequenceRotation(
                MsaCoords.fromCoords(coords),
                planV3pa,
                msaCoords,
                instrument.msaModel());

        // The filter comes from the grating filter looked up again by the same name, so it matches
        // the setup built in toPlannedExposure.
        return new PointingAndOrient(
                instrument.msaModel(),
                msaCoords,
                v3pa,
                theta,
                instrument.getGratingFilter(gratingFilter).getFilter());
    }

}
