/*
 * Holds one instrument model and the plans generated for it, and runs plan generation on a thread
 * pool that every context shares. generatePlan runs the search engine for one rule on that pool
 * and adds the plan to a synchronized set. It then advances the caller's progress reporter and
 * shows any plan errors in a dialog on the Swing event thread. Contexts are made through
 * newContext, and callers read and drop plans through getPlans and removePlan.
 */
package edu.belsavel.libmpt;

import edu.belsavel.CoSI.collections.CosiSet;
import edu.belsavel.apt.utilities.Tuple2;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlanError;
import edu.belsavel.libmpt.planner.rules.PlanRule;
import edu.belsavel.libmpt.planner.strategy.MsaSearchEngine;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

public class MptContext {
    /**
     * Static, so every context in the process queues its plan generation and angle requests on
     * these four core threads.
     */
    static private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4);

    /**
     * Linked-hash backing keeps plans in insertion order; the synchronized wrapper lets pool
     * threads add while other threads read.
     */
    private final Set<Plan> fPlans = Collections.synchronizedSet(CosiSet.linkedHashSet());
    private final InstrumentModel fInstrumentModel;

    public static MptContext newContext(InstrumentModel instrumentModel) {
        return new MptContext(instrumentModel);
    }

    private MptContext(InstrumentModel instrumentModel) {
        fInstrumentModel = instrumentModel;
    }

    public InstrumentModel instrumentModel() {
        return fInstrumentModel;
    }

    /**
     * Returns the live set, not a copy. generatePlan adds to it from pool threads, so it is
     * synchronized: iterate it while holding its lock.
     */
    public Set<Plan> getPlans() {
        return fPlans;
    }

    public void removePlan(Plan plan) {
        fPlans.remove(plan);
    }

    public Future<Tuple2<Angle, Exception>> calculateTrueAngleToTarget(Angle roll, Coords vnom) {
        // No angle is calculated yet; the result holds neither an angle nor an error.
        return executor.submit(() -> Tuple2.of(null, null));
    }

    /**
     * The future completes with an empty Optional if the reporter was already canceled, and
     * otherwise with the generated plan, including plans that carry errors.
     */
    public CompletableFuture<Optional<Plan>> generatePlan(PlanRule rule, ProgressReporter reporter) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The sub-reporter takes 0.8 of this step's progress and the insertion step below
                // takes the remaining 0.2.
                final ProgressReporter subReporter = reporter.newReporter("Processing rule", 1, 0.8);
                // Cancellation is checked once, before the search starts; a cancel that arrives
                // during the search does not stop the plan from being added.
                if (reporter.isCanceled())
                    return Optional.empty();
                final Plan plan = MsaSearchEngine.generatePlanForRule(rule, subReporter);

                // The plan joins the context's set before its errors are reported, so a plan with
                // errors is still kept.
                this.fPlans.add(plan);
                subReporter.done();

                reporter.newReporter("Inserting plan", 1, 0.2).done();
                reporter.next();

                if (!plan.getErrors().isEmpty())
                    reportPlanErrors(plan);

                return Optional.of(plan);
            } catch (Exception e) {
                // The RuntimeException thrown on the event thread comes back from invokeAndWait as
                // an InvocationTargetException and is printed here. The original exception is then
                // rethrown, so the future completes exceptionally.
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        throw new RuntimeException(e);
                    });
                } catch (InterruptedException | InvocationTargetException ex) {
                    ex.printStackTrace();
                }
                throw e;
            }
        }, executor);
    }

    /**
     * Joins each error's text with newlines into one message and queues the dialog with
     * invokeLater, so the pool thread does not wait for it.
     */
    private void reportPlanErrors(Plan plan) {
        SwingUtilities.invokeLater(() -> TinaOptionPane.showMessageDialog(
                null,
                plan.getErrors().stream().map(PlanError::text).collect(Collectors.joining("\n"))));
    }

}
