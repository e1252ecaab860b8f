/*
 * Pairs an exposure of any type with a grating/filter choice and an optional slitlet, under a name
 * inherited from NamedMsaObject. The exposure is fixed at construction, while the grating/filter
 * and the slitlet can be replaced.
 */
package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.planner.NamedMsaObject;

public class Setup<E> extends NamedMsaObject {
    private final E exposure;
    private GratingFilter gratingFilter;
    private MsaSlitlet msaSlitlet = null;

    public Setup(E exposure, GratingFilter gratingFilter) {
        this.exposure = exposure;
        this.gratingFilter = gratingFilter;
    }

    /**
     * Copies the name and the three references, so the copy shares the same exposure,
     * grating/filter and slitlet objects with the source.
     */
    public Setup(Setup<E> setup) {
        this.setName(setup.getName());
        this.exposure = setup.exposure;
        this.gratingFilter = setup.gratingFilter;
        this.msaSlitlet = setup.msaSlitlet;
    }

    public E getExposure() {
        return exposure;
    }

    public MsaSlitlet getMsaSlitlet() {
        return msaSlitlet;
    }

    public void setMsaSlitlet(MsaSlitlet _msaSlitlet) {
        this.msaSlitlet = _msaSlitlet;
    }

    public GratingFilter getGratingFilter() {
        return gratingFilter;
    }

    public void setGratingFilter(GratingFilter gratingFilter) {
        this.gratingFilter = gratingFilter;
    }

}
