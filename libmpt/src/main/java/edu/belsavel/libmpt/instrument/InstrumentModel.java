package edu.belsavel.libmpt.instrument;

import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.jwst.prd.msa.MsaShutterMapFactory;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.model.MsaModel;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;

import java.util.stream.Stream;

/**
 * Top-level interface to instrument-specific MPT functionality.
 *
 * @param <T> -- The specific type of ShutterIndex used by an implementation class
 */
public interface InstrumentModel<T extends InstrumentModel.ShutterIndex> {

    MsaModel<T> msaModel();

    Stream<T> locations();

    T shutterIndexOf(int dispersion, int spatial);

    T shutterIndexOf(int quadrant, int dispersion, int spatial);

    ShutterOffset shutterOffsetOf(int dispersion, int spatial);

    Configuration.ModifiableConfiguration makeConfiguration(String version);

    Configuration.ModifiableConfiguration copyConfiguration(Configuration configuration);

    Mask makeMaskForConfiguration(Configuration configuration, MsaShutterConflictModel conflictModel);

    MsaShutterConflictModel makeShutterConflictModel(PlannerSpecification plannerSpecification);

    GratingFilter getGratingFilter(String name);

    MsaSlitlet getMsaSlitlet(String name);

    //TODO:  Need to create an immutable form of this class
    /** An identifier to uniquely identify an individual shutter in an MSA */
    interface ShutterIndex extends MsaShutterMapFactory.ShutterPosition, Comparable {

        /** A measure of how far this shutter is from some arbitrarily chosen reference "zero-index" shutter */
        public int index();

        public int dispersion();

        public int spatial();

        public ShutterIndex offset(ShutterOffset shutterOffset);

        public ShutterIndex offset(ShutterOffset shutterOffset, boolean checkBoundaries);

        public boolean isValid();

        /**
         * Shutters are ordered by index() alone, so two shutters with the same index compare
         * equal. A non-ShutterIndex argument compares as 0 instead of throwing ClassCastException.
         */
        default public int compareTo(Object object) {
          return object instanceof ShutterIndex ? Integer.compare(this.index(), ((ShutterIndex)object).index()) : 0;
        }

    }

    /** An identifier to uniquely describe positional offsets from one shutter to another */
    interface ShutterOffset {

        public int getDispersionOffset();

        public int getSpatialOffset();

        public boolean isZero();

        public ShutterOffset plus(ShutterOffset shutterOffset);

        public ShutterOffset minus(ShutterOffset shutterOffset);

    }

}
