package edu.belsavel.libmpt.configuration;

import edu.belsavel.apt.utilities.EnumArray;
import edu.belsavel.libmpt.instrument.InstrumentModel;

import java.util.Objects;

//TODO:  Remove all methods taking raw int input.  That's why get & set are protected, BTW
//TODO:  Should the "index" values passed in to this class be "dispersion/spatial", "index" or "shutterIndex" values?
public class Shutters<E extends Enum<E>> {

    /**
     * Backing storage. Every read and write, including those in the subclasses, goes through this
     * array.
     */
    final EnumArray<E> fShutters;

    public Shutters(E defaultState, E[] allPossibleStates, int shutterCount) {
        fShutters = new EnumArray<E>(shutterCount, defaultState, allPossibleStates);
    }

    private Shutters(EnumArray<E> shutters) {
        fShutters = shutters;
    }

    /**
     * Works with raw int-based 'shutterIndex' field.  All 'valid' shutters currently return 'true'
     *
     * @param index "Index" field
     * @return True if the given index was not out of bounds
     */
    //TODO:  Remove from use
    @Deprecated
    public boolean isValid(InstrumentModel.ShutterIndex index) {
        int i = index.index();
        return i >= 0 && i < fShutters.size();
    }

    public E get(InstrumentModel.ShutterIndex index) {
        return fShutters.get(index.index());
    }

    protected E get(int shutterIndex) {
        return fShutters.get(shutterIndex);
    }

    /**
     * The bound method reference makes a null value throw NullPointerException before any element
     * is examined.
     */
    public long count(E value) {
        return fShutters.stream().filter(value::equals).count();
    }

    public Shutters<E> copy() {
        return new Shutters<E>(fShutters.copy());
    }

    /** How many columns can this array represent?  Valid indices in a Shutters instance run from 0 to shutterCount - 1 */
    public int shutterCount() {
        // A ConstantShutters always reports 1 here, because it is built with a single slot.
        return fShutters.size();
    }

    public ModifiableShutters<E> modifiableCopy() {
        return new ModifiableShutters<E>(this);
    }

    @Override
    public int hashCode() {
        return fShutters.hashCode();
    }

    /**
     * Only the backing arrays are compared, so a Shutters and a ModifiableShutters with equal
     * contents are equal. This matches hashCode.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof Shutters && Objects.equals(fShutters, ((Shutters) object).fShutters);
    }

    public static class ModifiableShutters<E extends Enum<E>> extends Shutters<E> {

        public ModifiableShutters(E defaultState, E[] allPossibleStates, int shutterCount) {
            super(defaultState, allPossibleStates, shutterCount);
        }

        /**
         * Reached only through modifiableCopy(), and it passes the source's copy() rather than the
         * source array itself.
         */
        private ModifiableShutters(Shutters<E> shutterState) {
            super(shutterState.fShutters.copy());
        }

        public void set(InstrumentModel.ShutterIndex index, E shutterState) {
            this.set(index.index(), shutterState);
        }

        protected void set(int shutterIndex, E shutterState) {
            fShutters.set(shutterIndex, shutterState);
        }

        /**
         * Copies all values from the given Shutters instance to this one.  Sizes must match.
         *
         * @param shutterState All values will be applied to this Shutters instance
         */
        public void set(Shutters<E> shutterState) {
            // The loop is bounded by this instance's size. A larger source's extra entries are
            // ignored. A ConstantShutters source fills every index, because its get(int) ignores
            // the index.
            for (int i = 0; i < fShutters.size(); i++) {
                fShutters.set(i, shutterState.get(i));
            }
        }

    }

    /**
     * Represents a Shutters instance where every value is intended to be the same
     */
    public static class ConstantShutters<E extends Enum<E>> extends Shutters<E> {

        private final E iDefault;
        private final E[] iValues;

        public ConstantShutters(E constantState, E[] allPossibleStates) {
            // Only one slot is allocated, and every lookup reads slot 0 whatever index is asked
            // for.
            super(constantState, allPossibleStates, 1);
            iDefault = constantState;
            iValues = allPossibleStates;
        }

        @Override
        public E get(InstrumentModel.ShutterIndex index) {
            return super.get(0);
        }

        @Override
        protected E get(int index) {
            // A null argument can only bind to the ShutterIndex overload, and that override never
            // reads its argument.
            return this.get(null);
        }

        @Override
        public Shutters<E> copy() {
            return new ConstantShutters<E>(iDefault, iValues);
        }

        /**
         * A constant instance has no per-shutter state to edit.
         */
        @Override
        public ModifiableShutters<E> modifiableCopy() {
            throw new UnsupportedOperationException();
        }

    }

}
