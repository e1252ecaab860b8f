package edu.belsavel.apt;

/**
 * The submission data of an approved (phase two) proposal.
 */
public class Phase2SubmissionData extends SubmissionData {
}
