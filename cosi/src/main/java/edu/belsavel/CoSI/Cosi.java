package edu.belsavel.CoSI;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Wires the @CosiConstraint methods of an object to the CosiObjects they read.
 */
public final class Cosi {

    /** The constraints running on this thread, innermost first; CosiObject.get records into the first. */
    static final ThreadLocal<Deque<Constraint>> RUNNING = ThreadLocal.withInitial(ArrayDeque::new);

    private Cosi() {
    }

    /**
     * Runs every @CosiConstraint method declared in declaringClass (private ones too) on instance,
     * and from then on re-runs each one whenever a CosiObject value it read is set to a different
     * value.
     */
    public static void completeInitialization(Object instance, Class<?> declaringClass) {
        for (Method method : declaringClass.getDeclaredMethods()) {
            final CosiConstraint annotation = method.getAnnotation(CosiConstraint.class);
            if (annotation != null) {
                method.setAccessible(true);
                new Constraint(instance, method, annotation.priority()).run();
            }
        }
    }

    /** One constraint method bound to its object, with the cells its last run read. */
    static final class Constraint {
        private final Object fInstance;
        private final Method fMethod;
        final int priority;
        private final Set<CosiObject<?>> fReads = new HashSet<>();

        Constraint(Object instance, Method method, int priority) {
            fInstance = instance;
            fMethod = method;
            this.priority = priority;
        }

        void read(CosiObject<?> cell) {
            if (fReads.add(cell)) {
                cell.addDependant(this);
            }
        }

        void run() {
            final Deque<Constraint> running = RUNNING.get();
            if (running.contains(this)) {
                return;
            }
            fReads.forEach(cell -> cell.removeDependant(this));
            fReads.clear();
            running.push(this);
            try {
                fMethod.invoke(fInstance);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                if (e.getCause() instanceof Error) {
                    throw (Error) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            } finally {
                running.pop();
            }
        }
    }
}
