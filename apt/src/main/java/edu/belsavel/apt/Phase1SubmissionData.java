package edu.belsavel.apt;

/**
 * The submission data of a phase one proposal.
 */
public class Phase1SubmissionData extends SubmissionData {
}
