/*
 * Holds two values of any types, either of which may be null. zip pairs two streams lazily by
 * pulling one element from each iterator per step.
 */
package edu.belsavel.apt.utilities;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * An immutable pair; either value may be null.
 */
public final class Tuple2<A, B> {
    private final A fFirst;
    private final B fSecond;

    private Tuple2(A first, B second) {
        fFirst = first;
        fSecond = second;
    }

    public static <A, B> Tuple2<A, B> of(A first, B second) {
        return new Tuple2<>(first, second);
    }

    /**
     * Pairs the elements by position, stopping at the end of the shorter stream.
     */
    public static <A, B> Stream<Tuple2<A, B>> zip(Stream<? extends A> first, Stream<? extends B> second) {
        // Calling iterator() is a terminal operation, so neither input stream can be used again
        // after zip.
        Iterator<? extends A> a = first.iterator();
        Iterator<? extends B> b = second.iterator();
        Iterator<Tuple2<A, B>> pairs = new Iterator<>() {
            @Override
            public boolean hasNext() {
                // Stops as soon as either side runs out: zipping 1, 2, 3 with a, b gives (1, a)
                // and (2, b).
                return a.hasNext() && b.hasNext();
            }

            @Override
            public Tuple2<A, B> next() {
                return of(a.next(), b.next());
            }
        };
        // The result is sequential and ordered and reports no size, since the inputs' lengths are
        // not known in advance.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(pairs, Spliterator.ORDERED), false);
    }

    public A getFirst() {
        return fFirst;
    }

    public B getSecond() {
        return fSecond;
    }

    @Override
    public String toString() {
        return "(" + fFirst + ", " + fSecond + ")";
    }
}
