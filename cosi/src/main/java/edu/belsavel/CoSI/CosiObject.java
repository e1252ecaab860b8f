package edu.belsavel.CoSI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A value cell. A constraint that reads it with get() runs again when set() changes the value.
 */
public class CosiObject<T> {

    private volatile T fValue;
    private final Set<Cosi.Constraint> fDependants = new LinkedHashSet<>();

    public CosiObject() {
        this(null);
    }

    public CosiObject(T initial) {
        fValue = initial;
    }

    public T get() {
        final Cosi.Constraint running = Cosi.RUNNING.get().peek();
        if (running != null) {
            running.read(this);
        }
        return fValue;
    }

    /**
     * Stores the value and, if it differs from the one held, re-runs the constraints that read it.
     */
    public void set(T value) {
        if (Objects.equals(fValue, value)) {
            return;
        }
        fValue = value;
        final List<Cosi.Constraint> dependants;
        synchronized (fDependants) {
            dependants = new ArrayList<>(fDependants);
        }
        dependants.sort(Comparator.comparingInt((Cosi.Constraint c) -> c.priority).reversed());
        dependants.forEach(Cosi.Constraint::run);
    }

    void addDependant(Cosi.Constraint constraint) {
        synchronized (fDependants) {
            fDependants.add(constraint);
        }
    }

    void removeDependant(Cosi.Constraint constraint) {
        synchronized (fDependants) {
            fDependants.remove(constraint);
        }
    }
}
