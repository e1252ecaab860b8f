/*
 * Controls a submission tool: it follows the current document, reacts to that document's property
 * changes, keeps per-document submission tool data and passes events on to registered
 * SubmissionListener views. When the current document changes, currentDocumentChanged moves four
 * property listeners from the old document to the new one, makes sure submission data exists, then
 * notifies listeners. The phase comes from the proposal's submission phase: anything not approved
 * counts as phase one. A checkbox menu item sets test mode, which picks between "Test"-prefixed
 * and plain tool data names. getSubmissionData creates that data on first use and binds it to the
 * document's tool data tree.
 */
package edu.belsavel.apt;

import com.google.common.collect.Sets;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.apt.model.toolinterfaces.submissionclient.SubmittableProposal;
import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.Statusable;
import edu.belsavel.tina.controller.TinaCurrentDocumentListener;
import edu.belsavel.tina.controller.ToolOrderHint;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.ToolData;
import edu.belsavel.tina.view.TinaToolView;
import edu.belsavel.utilities.StringUtils;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

public class SubmissionClient extends AbstractTinaToolController implements ToolOrderHint, TinaCurrentDocumentListener, PropertyChangeListener {
    static {
        // Runs once at class load and registers the two base names that getToolDataName produces;
        // a failure is logged rather than thrown, so the class still loads.
        try {
            JdomBindingFactory.addJdomBinding("SubmissionData", Phase1SubmissionData.class);
            JdomBindingFactory.addJdomBinding("Phase2SubmissionData", Phase2SubmissionData.class);
        } catch (Exception e) {
            MessageLogger.getInstance().writeError(SubmissionData.class, "Failed to register SubmissionData with JDOM Binding Factory");
        }
    }

    private final Action fTestModeAction = new AbstractAction("Test Mode") {
        // Runs when the user toggles the checkbox, after Swing has updated its selected state, so
        // listeners that call isTestMode see the new value.
        @Override
        public void actionPerformed(ActionEvent evt) {
            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.SUBMISSION, "Test Mode");
            fireTestModeChanged();
        }
    };

    private final JCheckBoxMenuItem fTestMode = new JCheckBoxMenuItem(fTestModeAction);

    /**
     * getToolMenus hands out this same array on every call.
     */
    private final JComponent fMenus[] = new JComponent[] {fTestMode};

    /**
     * Because this is a HashSet, adding the same listener twice has no effect and notification
     * order is not defined.
     */
    private final Set<SubmissionListener> fListeners = new HashSet<>();

    private final CosiObject<TinaDocument> fCurrentDocument = new CosiObject();

    public SubmissionClient() {
        fToolName = "Submission";
        fToolShortName = "Submit";
        fToolTipText = "Submit this proposal to BelsaVel";
        fToolIcon = new ImageIcon(getClass().getResource("/resources/images/SubmitIcon.gif"));
    }

    @Override
    public void activate() {
        // Only on first activation: setSelected does not fire the checkbox's action, so listeners
        // are notified explicitly to match the forced test state.
        if ((!fHasBeenActivated) && AbstractTinaController.getTinaPreferences().getForceTest()) {
            fTestMode.setSelected(true);
            fireTestModeChanged();
        }

        super.activate();
    }

    @Override
    public boolean isDocumentTypeSupported(List<String> aDocTypes) {
        // Any non-empty list of document types is accepted; an empty list returns false.
        return (!aDocTypes.isEmpty());
    }

    @Override
    public JComponent getNewView(int aAreaId) {
        return getNewToolView(aAreaId).getJComponent();
    }

    /**
     * The area id is ignored; each call builds a fresh SubmissionView bound to this controller.
     */
    private TinaToolView getNewToolView(int aAreaId) {
        return new SubmissionView(this);
    }

    @Override
    public JComponent[] getToolMenus() {
        return fMenus;
    }

    @Override
    public int getOrderHint() {
        return 5;
    }

    @Override
    public void currentDocumentChanged(TinaDocument aOldDocument, TinaDocument aNewDocument) {
        // fCurrentDocument has not been updated yet, so this still detaches from the previous
        // document. The new document is read from fContext rather than from aNewDocument.
        if (getCurrentDocument() != null) {
            getCurrentDocument().removePropertyChangeListener("Tool Data", this);
            getCurrentDocument().removePropertyChangeListener("Reset to Draft", this);
            getCurrentDocument().removePropertyChangeListener("Proposal ID", this);
            getCurrentDocument().removePropertyChangeListener("PHASE_CHANGED", this);
        }

        TinaDocument currentDocument = fContext.getCurrentDocument();
        fCurrentDocument.set(currentDocument);

        if (currentDocument != null) {
            currentDocument.addPropertyChangeListener("Tool Data", this);
            currentDocument.addPropertyChangeListener("Reset to Draft", this);
            currentDocument.addPropertyChangeListener("Proposal ID", this);
            currentDocument.addPropertyChangeListener("PHASE_CHANGED", this);
            // Runs only for a non-null document because it dereferences the current document and
            // proposal.
            sortOutSubmissionData();
        }

        // Listeners are notified even when the new document is null.
        for (SubmissionListener l : fListeners) {
            l.currentDocumentChanged();
        }
    }

    private void clearSubmissionData() {
        // Both the test and non-test names are built for the current phase only, so data stored
        // under the other phase's names is left alone. This requires a non-null current document.
        SubmissionData testSubmissionData = (SubmissionData)getCurrentDocument().getToolData(getToolDataName(true));
        if (testSubmissionData != null) {
            testSubmissionData.clear();
        }
        SubmissionData submissionData = (SubmissionData)getCurrentDocument().getToolData(getToolDataName(false));
        if (submissionData != null) {
            submissionData.clear();
        }

        // Clears the bound data objects and also the raw children of the tool data tree, which may
        // exist without a bound object.
        ToolData testToolData = getCurrentDocument().getToolToolData().getChild(getToolDataName(true));
        if (testToolData != null) {
            testToolData.clear();
        }
        ToolData toolData = getCurrentDocument().getToolToolData().getChild(getToolDataName(false));
        if (toolData != null) {
            toolData.clear();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent aEvent) {
        String name = aEvent.getPropertyName();

        if (name == null) {
            return;
        }

        // A proposal ID change wipes submission data only when the proposal is approved (phase
        // two); "Reset to Draft" wipes it in either phase.
        if ("Proposal ID".equals(name) && (!isPhaseOne())) {
            clearSubmissionData();
        }

        if ("Reset to Draft".equals(name)) {
            clearSubmissionData();
        }

        for (SubmissionListener l : fListeners) {
            // For example, a "Proposal ID" event asks each listener to reload as if the document
            // had changed, while "Tool Data" only refreshes the display; other names do nothing
            // here.
            switch (name) {
                case "Tool Data":
                case "Reset to Draft":
                case "PHASE_CHANGED":
                    l.refreshDisplay();
                    break;

                case "Proposal ID":
                    l.currentDocumentChanged();
                    break;
            }
        }
    }

    private boolean isApproved() {
        ProposalPhase phaseStatus = getSubmittableProposal().getSubmissionPhase();
        return phaseStatus != null && phaseStatus.isApproved();
    }

    private String getToolDataName(boolean aIsTest) {
        // For example, test mode in phase one gives "TestSubmissionData", and non-test mode in
        // phase two gives "Phase2SubmissionData".
        return (aIsTest ? "Test" : "") + (isPhaseOne() ? "SubmissionData" : "Phase2SubmissionData");
    }

    protected void addSubmissionListener(SubmissionListener aListener) {
        fListeners.add(aListener);
    }

    protected void removeSubmissionListener(SubmissionListener aListener) {
        fListeners.remove(aListener);
    }

    protected void fireTestModeChanged() {
        for (SubmissionListener l : fListeners) {
            l.testModeChanged();
        }
    }

    SubmittableProposal getSubmittableProposal() {
        // Assumes the current document implements SubmittableProposal; otherwise the cast throws.
        return (SubmittableProposal)getCurrentDocument();
    }

    protected TinaDocument getCurrentDocument() {
        return fCurrentDocument.get();
    }

    protected boolean isPhaseOne() {
        // A null submission phase also counts as phase one.
        return (!isApproved());
    }

    protected boolean isPhaseTwo() {
        return isApproved();
    }

    boolean isSingleStream() {
        ProposalPhase phaseStatus = getSubmittableProposal().getSubmissionPhase();
        // True only when a submission phase exists and reports a known submission.
        return phaseStatus != null && phaseStatus.isSubmittedKnown();
    }

    protected SubmissionData newSubmissionData() {
        if (isPhaseOne()) {
            return new Phase1SubmissionData();
        } else {
            return new Phase2SubmissionData();
        }
    }

    //
    // Ensures the submission tool data for the current document exists.  In phase one,
    // the proposal ID is adopted as the assigned ID if none has been recorded yet.
    //
    private void sortOutSubmissionData() {
        // In phase one the assigned ID, possibly still null, is always copied back to the proposal
        // as its phase-one ID. Each getSubmissionData call uses the current test mode, so only
        // that mode's data is created.
        if (isPhaseOne()) {
            String proposalID = getSubmittableProposal().getProposalID();
            if ((getSubmissionData().getAssignedID() == null) && (!StringUtils.isNullOrEmpty(proposalID))) {
                getSubmissionData().appendSubmissionLogEntry("Assuming assigned ID: " + proposalID);
                getSubmissionData().setAssignedID(proposalID);
            }

            getSubmittableProposal().setPhase1ID(getSubmissionData().getAssignedID());
        } else {
            // Called only for its side effect of creating the phase-two data if it is missing.
            getSubmissionData();
        }
    }

    protected Set<Statusable.StatusIssue> getToolStatusIssues() {
        // A linked set keeps the order of the loaded plug-ins and drops equal issues; plug-ins
        // returning null add nothing.
        Set<Statusable.StatusIssue> updateIssues = Sets.newLinkedHashSet();
        for (Object module : getTinaController().getLoadedPlugIns()) {
            if (module instanceof Statusable) {
                Statusable.StatusIssue statusIssue = ((Statusable)module).getStatusIssue(getCurrentDocument());
                if (statusIssue != null) {
                    updateIssues.add(statusIssue);
                }
            }
        }
        return updateIssues;
    }

    protected boolean isTestMode() {
        return fTestMode.isSelected();
    }

    protected boolean allowsRestrictedUsed() {
        return getSubmittableProposal().allowRestrictedUsed();
    }

    SubmissionData getSubmissionData() {
        String toolDataName = getToolDataName(isTestMode());
        // Later calls return the stored object, so creation happens once for each name and
        // document.
        SubmissionData result = (SubmissionData)getCurrentDocument().getToolData(toolDataName);
        if (result == null) {
            result = newSubmissionData();
            getCurrentDocument().putToolData(toolDataName, result);

            ToolData jdomObject = getCurrentDocument().getToolToolData().getChild(toolDataName);
            // If a child with this name was already present in the tool data tree, the new object
            // is bound to it; otherwise the new object's own tool data is added under the name.
            if (jdomObject == null) {
                getCurrentDocument().getToolToolData().addChild(toolDataName, result.getToolData());
            } else {
                result.setToolData(jdomObject);
            }
        }

        return result;
    }

    /**
     * Views register through addSubmissionListener to hear about document switches, test mode
     * toggles and display refreshes.
     */
    public interface SubmissionListener extends TinaToolView {
        void currentDocumentChanged();

        void testModeChanged();

        void refreshDisplay();
    }
}
