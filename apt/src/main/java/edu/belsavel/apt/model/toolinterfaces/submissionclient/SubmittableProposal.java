package edu.belsavel.apt.model.toolinterfaces.submissionclient;

import edu.belsavel.apt.APTSubmissionServer;
import edu.belsavel.tina.model.ProposalPhase;

import java.util.List;

/**
 * A proposal as the Submission tool sees it.
 */
public interface SubmittableProposal {
    /**
     * Never null.
     */
    ProposalPhase getSubmissionPhase();

    /**
     * The proposal's ID; in phase one, the one last set with setPhase1ID. Null or "" when none.
     */
    String getProposalID();

    /**
     * Sets the phase one ID (null: none) and fires "Proposal ID".
     */
    void setPhase1ID(String aID);

    boolean allowRestrictedUsed();

    boolean isResetToDraftOk();

    /**
     * Clears the proposal's ID and fires "Reset to Draft".
     */
    void resetToDraft();

    boolean showSubmissionResetToDraft();

    String getResetToDraftLabel();

    String getResetToDraftToolTip();

    /**
     * Why the proposal cannot be submitted in its present state (HTML allowed); null when it can.
     */
    String getStatesPreventingSubmission();

    /**
     * Errors that block a submission; null when there are none.
     */
    String getErrorsPreventingSubmission();

    /**
     * Stamps the proposal with the version of the program that submits it.
     */
    void prepareForSubmission();

    /**
     * The files to send for the given submission; null when nothing is to be sent.
     */
    List<SubmittableFile> getFilesToSubmit(String aProposalId, int aSubmissionNumber);

    boolean isPdfExportLegal();

    String getPdfExportTypeForSubmission();

    String getProposalCycle();

    /**
     * The diagnostic keys that do not block a submission.
     */
    Iterable<?> allowedDiagnosticsForSubmission();

    APTSubmissionServer getSubmissionClient(boolean aIsTest);

    APTSubmissionServer getIDClient(boolean aIsTest);

    String getPiUniqueID();

    /**
     * Never null.
     */
    String getProposalType();

    /**
     * Never null.
     */
    String getMissionType();
}
