package edu.belsavel.apt;

/**
 * A submission that the submission server refused, or whose receipt did not match what was sent.
 * The message is the reason, shown to the user.
 */
public class SubmissionException extends Exception {

    public SubmissionException(String message) {
        super(message);
    }
}
