package edu.belsavel.libmpt.plan;

/**
 * One error of a plan, shown to the user.
 */
public record PlanError(String text) {
}
