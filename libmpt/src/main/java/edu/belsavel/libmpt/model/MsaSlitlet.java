/*
 * A named MSA slitlet that gives its shutter offsets and its nod-pattern variants.
 */
package edu.belsavel.libmpt.model;

import edu.belsavel.libmpt.instrument.InstrumentModel;

import java.util.List;

public interface MsaSlitlet {

    String name();

    List<MsaSlitlet> nodPatterns();

    List<InstrumentModel.ShutterOffset> getShutters();

    MsaSlitlet getNodPattern(Integer numberOfNods);

}
