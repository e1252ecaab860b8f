package edu.belsavel.CoSI;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a no-argument method that Cosi.completeInitialization runs, and runs again whenever a
 * CosiObject that it read is set to a different value. Among the constraints that one change
 * re-runs, a higher priority runs first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CosiConstraint {
    int priority() default 0;
}
