package edu.belsavel.libmpt.planner;

/**
 * Statistics of one search iteration: the candidate configurations, the distinct targets they
 * observe, their score (targets per configuration) and the seconds spent.
 */
public class Stat extends NamedMsaObject {

    private int numberOfConfigurations;
    private int numberOfTargets;
    private Double score;
    private double duration;
    private double totalDuration;

    public int getNumberOfConfigurations() {
        return numberOfConfigurations;
    }

    public void setNumberOfConfigurations(int numberOfConfigurations) {
        this.numberOfConfigurations = numberOfConfigurations;
    }

    public int getNumberOfTargets() {
        return numberOfTargets;
    }

    public void setNumberOfTargets(int numberOfTargets) {
        this.numberOfTargets = numberOfTargets;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    /** Seconds spent in this iteration. */
    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /** Seconds since the plan started. */
    public double getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(double totalDuration) {
        this.totalDuration = totalDuration;
    }
}
