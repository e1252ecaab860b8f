package edu.belsavel.apt.model.toolinterfaces.submissionclient;

import java.io.File;

/**
 * A file to send with a submission, and the name it gets at the submission server.
 */
public interface SubmittableFile {
    File getFile();

    String getDestinationName();
}
