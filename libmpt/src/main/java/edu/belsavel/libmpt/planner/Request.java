/*
 * Wraps a Source together with the catalog it was drawn from, an optional target-set rule and an
 * ordering number. Every Source method forwards to the wrapped source, so a request stands in
 * wherever a source is expected. It also carries a mutable list of shutter indices where it has
 * been observed; once that list holds any entry, the request counts as complete.
 */
package edu.belsavel.libmpt.planner;

import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.MsaWavelengthPoint;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.planner.rules.TargetSetRule;
import edu.belsavel.util.coords.Coords;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Request implements Source {

  private final Source source;
  private final SourceCatalog candidateSet;
  private final TargetSetRule rule;
  private final int ruleOrder;
  /**
   * Starts empty and is filled by callers through the live list returned by getObservedLocations;
   * isComplete reads it.
   */
  private final List<InstrumentModel.ShutterIndex> observedLocations = new ArrayList<>();

  public Request(Source source, SourceCatalog candidateSet, TargetSetRule rule, int ruleOrder) {
    this.source = source;
    this.candidateSet = candidateSet;
    this.rule = rule;
    this.ruleOrder = ruleOrder;
  }

  public Source getSource() {
    return source;
  }

  public SourceCatalog getCandidateSet() {
    return candidateSet;
  }

  /**
   * The rule may be null at construction; wrapping it here lets callers test for its absence
   * instead of handling null.
   */
  public Optional<TargetSetRule> getRule() {
    return Optional.ofNullable(rule);
  }

  public int getRuleOrder() {
    return ruleOrder;
  }

  public List<InstrumentModel.ShutterIndex> getObservedLocations() {
    // Returns the internal list itself, not a copy, so additions by callers change this request's
    // state and its completeness.
    return observedLocations;
  }

  @Override
  public MsaCoords getCoords() {
    // Each Source method below forwards to the wrapped source, so a request reports the same
    // position, name, weight and wavelength data as its source.
    return getSource().getCoords();
  }

  @Override
  public String getName() {
    return getSource().getName();
  }

  @Override
  public long getWeight() {
    return getSource().getWeight();
  }

  @Override
  public boolean isReferenceStar() {
    return getSource().isReferenceStar();
  }

  @Override
  public Double getStellarity() {
    return getSource().getStellarity();
  }

  @Override
  public List<MsaWavelengthPoint> getWavelengthStartPoints() {
    return getSource().getWavelengthStartPoints();
  }

  @Override
  public List<MsaWavelengthPoint> getWavelengthEndPoints() {
    return getSource().getWavelengthEndPoints();
  }

  @Override
  public Double getWavelengthRangeStart(String catalog) {
    return getSource().getWavelengthRangeStart(catalog);
  }

  @Override
  public Double getWavelengthRangeEnd(String catalog) {
    return getSource().getWavelengthRangeEnd(catalog);
  }

  @Override
  public int getId() {
    return getSource().getId();
  }

  @Override
  public Coords position() {
    return getSource().position();
  }

  public boolean isComplete() {
    // True after the first observed location is added; an empty list means the request has not yet
    // been placed in any shutter.
    return !this.getObservedLocations().isEmpty();
  }

}
