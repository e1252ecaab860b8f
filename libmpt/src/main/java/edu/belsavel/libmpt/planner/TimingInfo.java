package edu.belsavel.libmpt.planner;

/**
 * Clocks of one plan search. The plan clock starts at construction; resetIteration restarts the
 * solution clock and counts one finished iteration, so the count is 0 during the first one.
 */
public class TimingInfo {

    private final long planStart = System.nanoTime();
    private long solutionStart = planStart;
    private int numberOfIterations = 0;

    public int getNumberOfIterations() {
        return numberOfIterations;
    }

    public double getSecondsLapsedForThisPlan() {
        return (System.nanoTime() - planStart) / 1e9;
    }

    public double getSecondsLapsedForThisSolution() {
        return (System.nanoTime() - solutionStart) / 1e9;
    }

    public void resetIteration() {
        solutionStart = System.nanoTime();
        numberOfIterations++;
    }

    @Override
    public String toString() {
        return String.format("Iterations: %d; seconds for this solution: %.3f; seconds for this plan: %.3f",
                getNumberOfIterations(), getSecondsLapsedForThisSolution(), getSecondsLapsedForThisPlan());
    }
}
