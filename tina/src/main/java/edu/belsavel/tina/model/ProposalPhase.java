package edu.belsavel.tina.model;

/**
 * The phase of a proposal. A phase one proposal asks for time; an approved (phase two) proposal
 * holds the details of the observations. A single stream proposal goes through one submission
 * with its details.
 */
public enum ProposalPhase {
    PHASE_ONE("Phase I", false, false),
    PHASE_TWO("Phase II", true, false),
    SINGLE_STREAM("Single Stream", true, true);

    private final String fLabel;
    private final boolean fApproved;
    private final boolean fSubmittedKnown;

    ProposalPhase(String aLabel, boolean aApproved, boolean aSubmittedKnown) {
        fLabel = aLabel;
        fApproved = aApproved;
        fSubmittedKnown = aSubmittedKnown;
    }

    public boolean isApproved() {
        return fApproved;
    }

    /**
     * True for a single stream proposal.
     */
    public boolean isSubmittedKnown() {
        return fSubmittedKnown;
    }

    @Override
    public String toString() {
        return fLabel;
    }
}
