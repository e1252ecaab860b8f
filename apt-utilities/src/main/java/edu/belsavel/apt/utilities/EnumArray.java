/*
 * Stores a fixed number of enum slots as one ordinal byte each and turns bytes back into constants
 * through the array given at construction, which get, set, stream and copy all share. Equality and
 * hash code depend on the stored bytes alone.
 */
package edu.belsavel.apt.utilities;

import java.util.Arrays;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * A fixed-size array of enum values, stored as one byte per slot (ordinal), so enums with at most
 * 256 constants fit.
 */
public class EnumArray<E extends Enum<E>> {
    private final byte[] fOrdinals;
    private final E[] fValues;

    public EnumArray(int size, E initial, E[] allValues) {
        // One byte holds the ordinals 0 to 255, so an enum with more constants is refused here.
        if (allValues.length > 256) {
            throw new IllegalArgumentException("EnumArray holds enums of at most 256 constants");
        }
        fOrdinals = new byte[size];
        fValues = allValues;
        Arrays.fill(fOrdinals, (byte) initial.ordinal());
    }

    private EnumArray(byte[] ordinals, E[] allValues) {
        fOrdinals = ordinals;
        fValues = allValues;
    }

    public int size() {
        return fOrdinals.length;
    }

    public E get(int index) {
        // The mask undoes the sign of the byte cast: ordinal 200 is stored as byte -56, and -56 &
        // 0xFF gives 200 again. The array must be in ordinal order, as values() returns it.
        return fValues[fOrdinals[index] & 0xFF];
    }

    public void set(int index, E value) {
        fOrdinals[index] = (byte) value.ordinal();
    }

    public Stream<E> stream() {
        return IntStream.range(0, fOrdinals.length).mapToObj(this::get);
    }

    /**
     * An independent copy.
     */
    public EnumArray<E> copy() {
        // Only the byte array is cloned; both copies share the constants array.
        return new EnumArray<>(fOrdinals.clone(), fValues);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EnumArray<?> other && Arrays.equals(fOrdinals, other.fOrdinals);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fOrdinals);
    }
}
