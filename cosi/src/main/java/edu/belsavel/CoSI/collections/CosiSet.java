package edu.belsavel.CoSI.collections;

import com.google.common.collect.ForwardingSet;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A mutable set that keeps insertion order and may be filled from several threads.
 */
public class CosiSet<E> extends ForwardingSet<E> {

    private final Set<E> fDelegate = Collections.synchronizedSet(new LinkedHashSet<>());

    private CosiSet() {
    }

    public static <E> CosiSet<E> linkedHashSet() {
        return new CosiSet<>();
    }

    @Override
    protected Set<E> delegate() {
        return fDelegate;
    }
}
