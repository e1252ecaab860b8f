package edu.belsavel.apt;

import com.google.common.base.Strings;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.model.toolinterfaces.submissionclient.SubmittableFile;
import edu.belsavel.apt.model.toolinterfaces.submissionclient.SubmittableProposal;
import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.form.actions.RequestSaveAsAction;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.tina.undo.AnalyticsAction;
import edu.belsavel.tina.util.HelpManager;
import edu.belsavel.tina.view.ToolAboutBox;
import edu.belsavel.utilities.SystemProperties;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticViews;
import edu.belsavel.utilities.progress.ProgressMonitor;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel of the submission tool: it shows the about box when no document is open and the submission
 * form otherwise. It listens to the client for document and test-mode changes. Button enabling is
 * left to the Cosi constraint at the end of the class.
 */
public class SubmissionView extends JPanel implements SubmissionClient.SubmissionListener {

    //-----------------------------------------------------------------------------------------------------------
    private final static String sResubmitToolTip = "Resubmits (replaces) a previously submitted proposal under the same proposal ID number";
    private final static String sSubmitToolTip = "Submits a new Proposal";
    
    //-----------------------------------------------------------------------------------------------------------
    private final static String CANCELOPTION = "CANCEL";
    /**
     * These strings are both the initial button labels and the submitType values compared in
     * refreshDisplay to decide which button is shown.
     */
    private final static String SUBMITOPTION = "Submit";
    private final static String RESUBMITOPTION = "Resubmit";
    private final static String CLEARIDOPTION = "Clear ID#";

    /**
     * This property determines if you can submit at an Engineereing build level.
     */
    public static final String ALLOW_SUBMISSION_PROPERTY = "allow.submission";
    
    /**
     * Template for a message that is displayed to PIs who are trying to submit a
     * Phase II proposal, telling them what will happen when they do.  The argument
     * is the name of the button, either "Submit" or "Resubmit".
     */
    public static final String PHASE2_SUBMIT_MSG_FORMAT = 
        "<html><body style='width:350px'>\n" +
        "Clicking the %s button below will send the specified\n" +
        "proposal to BelsaVel.  The PI will receive an automated acknowledgment\n" +
        "from BelsaVel via email upon receipt of your proposal that states\n" +
        "that it has been RECEIVED.  Your PC will contact you soon to\n" +
        "inform you about the acceptance of your proposal.  The proposal\n" +
        "will be marked as ACCEPTED if no problems are encountered.\n" +
        "We strongly encourage you to include feedback or comments with\n" +
        "your submission.\n";    

    //-----------------------------------------------------------------------------------------------------------
    protected final static String APT_HELP_ADDRESS = "helpdesk@support.example";
    private final SubmissionClient fSubmissionClient;
    /**
     * Null until populateSubmissionData has run for a document.
     */
    Collection<Diagnostic> fErrors = null;
    
    //-----------------------------------------------------------------------------------------------------------
    /**
     * These Cosi fields keep track of major change in state that could affect the user interface.
     * For convenience, they are all declared up front with the other Cosi model elements of the 
     * view.
     */
    private final CosiBoolean fFirstSubmission = CosiBoolean.make(true); // 1st time the submit the proposal
    /**
     * Mirrors the client's test mode. It starts false and is updated only in testModeChanged.
     */
    private final CosiBoolean fTestMode  = CosiBoolean.make(false); // In Test Mode or Production Mode
    /**
     * Starts false, so both submit buttons stay disabled until the address has been checked once.
     */
    private final CosiBoolean fValidAddress = CosiBoolean.make(false); // Valid email address

    //-----------------------------------------------------------------------------------------------------------
    /**
     * The About Box that should be displayed if no proposal is selected.
     */
    private ToolAboutBox fAboutBox;

    /**
     * This is the main scroll panel. It is used to hold showing the about box or the main panel.
     */
    private final JScrollPane fScroll = new JScrollPane();

    /**
     * The main panel for the tool.
     */
    private final JPanel fMainPanel = new JPanel();

    /**
     * The Top label.
     */
    private final JLabel fTopLabel = new JLabel("Submit Proposal To BelsaVel");

    /**
     * The title label and value
     */
    private final JLabel fTitleLabel = new JLabel("Proposal:", SwingConstants.RIGHT);

    /**
     * The name of the proposal preceded by the ID#, if any
     */
    private final JLabel fTitle = new JLabel();


    /**
     * Field in which the PI may enter submission comments.
     */
    private final JLabel fCommentsLabel = new JLabel("Submission Comments:", SwingConstants.RIGHT);
    private final JTextArea fComments = new JTextArea(5, 50);
    private final JScrollPane fCommentScroll = new JScrollPane(fComments);

    /**
     * The acknowledgment address and label.
     */
    private final JLabel fAcknowledgmentLabel = new JLabel("Acknowledgment Email Address:");
    private final JTextField fAcknowledgmentAddress = new JTextField();

    /**
     * The log area and label.
     */
    private final JLabel fLogLabel = new JLabel("Submission Log", SwingConstants.RIGHT);
    private final JTextArea fLog = new JTextArea(5, 50);
    private final JScrollPane fLogScroll = new JScrollPane(fLog);

    /**
     * The number of submits label and field. This is only visible if testing.
     */
    private final JLabel fNumSubmitsLabel = new JLabel("Number of times to submit");
    private final JEditorPane fSpecialInfoLabel = TinaOptionPane.createClickableHtmlLabel("");
    /**
     * The repeat count for test submissions; it is read only in test mode.
     */
    private final JTextField fNumSubmits = new JTextField("1");

    /**
     * The panel and buttons for submitting.
     */
    private final JPanel fButtonPanel = new JPanel();
    private final JButton fSubmitButton = new JButton(SUBMITOPTION); // Enabled by the constraint method.
    private final JButton fResubmitButton = new JButton(RESUBMITOPTION); // Enabled by the constraint method.
    private final JButton fClearIdButton = new JButton(CLEARIDOPTION); // Clear out IDs
    /**
     * Created in initalize rather than here. fHowDoIResubmitAction is declared further down, so it
     * would still be null at this point of field initialization.
     */
    private JButton fHowToResubmitButton; // shown only for phase one proposals

    /**
     * Label noting that submission is disaiabled in the current APT release.
     */
    private final JLabel fSubmissionDisallowedLabel = new JLabel("<html><font color=\"#FF0000\">NOTE</font>: Operational submissions are not supported with APT pre-releases.</html>");

    /**
     * This label holds information about whether or not we have done any previous submits.
     */
    private final JLabel fSubmitCount = new JLabel();

    /**
     * The grid we use for the main panel and its constraints.
     */
    private final GridBagLayout fGrid = new GridBagLayout();
    /**
     * One constraints object is shared by every component added in the constructor. Each setting
     * carries over to later components until it is changed again.
     */
    private final GridBagConstraints fConstraints = new GridBagConstraints();

    /**
     * The tool tip for the acknowledgment label/address.
     */
    private static final String ACKNOWLEDGMENT_TOOLTIP = "<html>Required Field<p>The email address to which the submission acknowledgments will be<p>sent. Reflects the PI or Contact CoI's address in the Phase I<p>proposal. If no address listed, please fill one in.</html>";
    private static final String ACKNOWLEDGMENT_TOOTIP_ERROR = "Error: This does not appear to be a valid email address";

    /**
     * The message for the dialog that warns a test submission will get submitted.
     */
    private static final String TEST_MODE_SUBMISSION_WARNING = "<html>This will be a <b>Test Submission</b> and will be ignored by BelsaVel.<p><p>Test Mode may be turned on or off by selecting the <i>Test Mode</i><p>item in the <i>Submission</i> menu.<p><p><b>Proceed with the Test Submission?</b></html>";

    /**
     * The message for the dialog that warns a test resubmission will get submitted.
     */
    private static final String TEST_MODE_RESUBMISSION_WARNING = "<html>This will be a <b>Test Resubmission</b> and will be ignored by BelsaVel.<p><p>Test Mode may be turned on or off by selecting the <i>Test Mode</i><p>item in the <i>Submission</i> menu.<p><p><b>Proceed with the Test Resubmission?</b></html>";
    
    //-----------------------------------------------------------------------------------------------------------    
    /**
     * The action we use for both the submit and resubmit buttons.
     */
    protected Action fSubmitAction = new AbstractAction() {
        // Runs on the Swing event thread. Each submission and the one-second pause between repeats
        // hold the interface until the loop ends. The pause also follows the last repeat.
        @Override
        public void actionPerformed(ActionEvent e) {
            if (proceedWithSubmission()) {
                int timesToSubmit = getTimesToSubmit();
                // With a count of 0 or less from the test field, nothing is submitted.
                for (int i = 0; i < timesToSubmit; i++) {
                    submitProposal();
                    try {
                        if (timesToSubmit > 1) {
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException ie) {
                        // IGNORE
                    }
                }
            }
        }
    };

    /**
     * The action we use for the clear ID# button.
     */
    protected Action fClearIdAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            SubmittableProposal p = fSubmissionClient.getSubmittableProposal();
            // Nothing happens unless the proposal allows a reset. When it does, the submission
            // data and the ID are cleared, the document is saved through a save-as request, and
            // the view is rebuilt.
            if (p.isResetToDraftOk() == true) {
                // Clear out the submission data
                fSubmissionClient.getSubmissionData().clear();
                // And clear out the phase 1 ID
                p.resetToDraft();

                // Now resave the document because we've changed data about ourselves.
                fSubmissionClient.getTinaController().performAction(new RequestSaveAsAction(fSubmissionClient.getCurrentDocument()));
                // Lastly, update the screen to show the new data.
                currentDocumentChanged();
            }
        }

    };
    
    //-----------------------------------------------------------------------------------------------------------    
    private static final String HOWTORESUBMITOPTION = "How Do I Resubmit?";
    protected Action fHowDoIResubmitAction = new AbstractAction(HOWTORESUBMITOPTION) {
        public void actionPerformed(ActionEvent e) {
            HelpManager.getInstance().displayTopic("Resubmit", "Submitting with APT");
        }
    };

    //-----------------------------------------------------------------------------------------------------------    
    /**
     * The constructor.
     */
    public SubmissionView(SubmissionClient submissionClient) {
        // Save the submission client.
        fSubmissionClient = submissionClient;

        // Add ourselves as submit listener.
        fSubmissionClient.addSubmissionListener(this);

        // Do initialization.
        initalize();

        // Set up the main scroll.
        fScroll.setViewportView(fMainPanel);

        // Put the grid in in the main panel.
        fMainPanel.setLayout(fGrid);

        //Main panel should begin with this label
        fTopLabel.setFont(TinaConstants.HEADINGFONT);
        fTopLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        // REMAINDER ends the grid row after this component. RELATIVE, used for the labels below,
        // puts a label next to last so its field fills the rest of the row.
        fConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fConstraints.insets = new Insets(10, 10, 10, 10);
        fGrid.setConstraints(fTopLabel, fConstraints);
        fMainPanel.add(fTopLabel);

        // Now set up the title label and its value
        fConstraints.gridwidth = GridBagConstraints.RELATIVE;
        fConstraints.anchor = GridBagConstraints.EAST;
        fConstraints.weightx = 0.0;
        fConstraints.weighty = 0.0;
        fGrid.setConstraints(fTitleLabel, fConstraints);
        fMainPanel.add(fTitleLabel);

        fConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fConstraints.anchor = GridBagConstraints.WEST;
        fConstraints.weightx = 1.0;
        fGrid.setConstraints(fTitle, fConstraints);
        fMainPanel.add(fTitle);

        // Add the special info label above the comment fiels.  Initially invisible
        fConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fConstraints.anchor = GridBagConstraints.CENTER;
        fConstraints.fill = GridBagConstraints.NONE;
        fGrid.setConstraints(fSpecialInfoLabel, fConstraints);
        fMainPanel.add(fSpecialInfoLabel);

        // Now add the comment label and field.
        fConstraints.gridwidth = GridBagConstraints.RELATIVE;
        fConstraints.anchor = GridBagConstraints.EAST;
        fConstraints.weightx = 0.0;
        fGrid.setConstraints(fCommentsLabel, fConstraints);
        fMainPanel.add(fCommentsLabel);
        fConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fConstraints.anchor = GridBagConstraints.WEST;
        fConstraints.fill = GridBagConstraints.BOTH;
        fConstraints.weightx = 1.0;
        fConstraints.weighty = 1.0;
        fGrid.setConstraints(fCommentScroll, fConstraints);
        fMainPanel.add(fCommentScroll);

        // Add the acknowledgment label and field.
        fConstraints.gridwidth = GridBagConstraints.RELATIVE;
        fConstraints.anchor = GridBagConstraints.EAST;
        fConstraints.fill = GridBagConstraints.NONE;
        fConstraints.weightx = 0.0;
        fConstraints.weighty = 0.0;
        fGrid.setConstraints(fAcknowledgmentLabel, fConstraints);
        fMainPanel.add(fAcknowledgmentLabel);
        fConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
        fConstraints.weightx = 1.0;
        fGrid.setConstraints(fAcknowledgmentAddress, fConstraints);
        fMainPanel.add(fAcknowledgmentAddress);

        // Put in the submission count.
        fConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fConstraints.anchor = GridBagConstraints.CENTER;
        fConstraints.fill = GridBagConstraints.NONE;
        fConstraints.weightx = 0.0;
        fGrid.setConstraints(fSubmitCount, fConstraints);
        fMainPanel.add(fSubmitCount);

        // Put in the number of submits. This is only visible if in test mode.
        fConstraints.gridwidth = GridBagConstraints.RELATIVE;
        fConstraints.anchor = GridBagConstraints.EAST;
        fGrid.setConstraints(fNumSubmitsLabel, fConstraints);
        fMainPanel.add(fNumSubmitsLabel);
        fConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
        fConstraints.weightx = 1.0;
        fGrid.setConstraints(fNumSubmits, fConstraints);
        fMainPanel.add(fNumSubmits);

        // Put in a disabling message if we're not allowed to actually submit from this version.
        fConstraints.anchor = GridBagConstraints.CENTER;
        fConstraints.fill = GridBagConstraints.NONE;
        fConstraints.weightx = 0.0;
        fGrid.setConstraints(fSubmissionDisallowedLabel, fConstraints);
        fMainPanel.add(fSubmissionDisallowedLabel);

        // Add the button panel.
        fGrid.setConstraints(fButtonPanel, fConstraints);
        // Reuses the centred, unfilled settings left by the disallowed label.
        fMainPanel.add(fButtonPanel);

        // And add the buttons
        fButtonPanel.add(new  ConnectionLabel());
        fButtonPanel.add(fSubmitButton);
        fButtonPanel.add(fResubmitButton);
        fButtonPanel.add(fClearIdButton);
        // fSubmitAction is used by more than one button, so that has to be done after declaration and
        // initialization
        fSubmitButton.addActionListener(fSubmitAction);
        fResubmitButton.addActionListener(fSubmitAction);
        fClearIdButton.addActionListener(fClearIdAction);

        // Add the how do I resubmit link; it is shown only for phase one proposals.
        fGrid.setConstraints(fHowToResubmitButton, fConstraints);
        // fHowToResubmitButton was created in initalize, which has already run at this point.
        fMainPanel.add(fHowToResubmitButton);

        // set up the logging log elements
        fConstraints.gridwidth = GridBagConstraints.RELATIVE;
        fConstraints.anchor = GridBagConstraints.EAST;
        fGrid.setConstraints(fLogLabel, fConstraints);
        fMainPanel.add(fLogLabel);
        fConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fConstraints.fill = GridBagConstraints.BOTH;
        fConstraints.weightx = 1.0;
        fConstraints.weighty = 1.0;
        fGrid.setConstraints(fLogScroll, fConstraints);
        fMainPanel.add(fLogScroll);

        //------------------------------------------------------------------------------------------------------------
        // These two units should not display at first.
        fNumSubmits.setVisible(false);
        // Both start hidden. refreshDisplay sets their visibility from test mode once a document
        // is open. The first refresh happens before the Cosi constraints are wired.
        fNumSubmitsLabel.setVisible(false);

        // Now set the other pieces from the document
        currentDocumentChanged();

        // Add the listeners for the Cosi Constraint in this tool 
        Cosi.completeInitialization(this, SubmissionView.class);
    } 
    //-----------------------------------------------------------------------------------------------------------
    /**
     * Called by the constructor to set up the parts of the GUI that don't fit nice and neat into methods.
     */
    protected void initalize() {
        // Build the about box.
        fAboutBox = new ToolAboutBox(fSubmissionClient.getToolName());
        // Set up the comment label and field
        fCommentsLabel.setLabelFor(fComments);
        fCommentsLabel.setDisplayedMnemonic(KeyEvent.VK_C);

        // Now set up the log
        fLog.setEditable(false);
        fLog.setBackground(TinaConstants.DISABLEDCOLOR_OPAQUE);

        // Set up the tool tips.
        fAcknowledgmentLabel.setToolTipText(ACKNOWLEDGMENT_TOOLTIP);
        fAcknowledgmentAddress.setToolTipText(ACKNOWLEDGMENT_TOOLTIP);

        // Do the button text and tool tip text.
        AnalyticsAction.addListner(fSubmitButton, AnalyticsTracker.Category.SUBMISSION);
        fSubmitButton.setToolTipText(sSubmitToolTip);
        fSubmitButton.setMnemonic(KeyEvent.VK_S);
        AnalyticsAction.addListner(fResubmitButton, AnalyticsTracker.Category.SUBMISSION);
        fResubmitButton.setToolTipText(sResubmitToolTip);
        fResubmitButton.setMnemonic(KeyEvent.VK_R);
        AnalyticsAction.addListner(fClearIdButton, AnalyticsTracker.Category.SUBMISSION);
        fClearIdButton.setMnemonic(KeyEvent.VK_C);
        fHowToResubmitButton = new JButton(fHowDoIResubmitAction);
        AnalyticsAction.addListner(fHowToResubmitButton, AnalyticsTracker.Category.SUBMISSION);
        
        fSpecialInfoLabel.setVisible(false);

        // Add a focus listener to update the acknowledgment email address.
        fAcknowledgmentAddress.addFocusListener(new FocusAdapter() {
            // Only a permanent focus loss updates the model. A temporary loss, such as switching
            // windows, leaves it as it was. Enter is handled by the action listener below.
            @Override
            public void focusLost(FocusEvent e) {
                // If this is only a temporary event, leave.
                if (e.isTemporary() == true) {
                    return;
                }

                // Get the new address.
                String text = fAcknowledgmentAddress.getText();
                // Put it in the model.
                fSubmissionClient.getSubmissionData().setNotificationAddress(text);
                // And check its validity.
                checkAcknowledgmentAddress();
            }
        });
        // Add an action listener. This handles hitting return instead of having to leave the field.
        fAcknowledgmentAddress.addActionListener((ActionEvent ae) -> {
            // Get the new address.
            String text = fAcknowledgmentAddress.getText();
            // Put it in the model.
            fSubmissionClient.getSubmissionData().setNotificationAddress(text);
            // And check its validity.
            checkAcknowledgmentAddress();
        });

        // Comments reach the model only on permanent focus loss. Enter in a text area adds a line
        // instead of firing an action.
        fComments.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // If this is only a temporary event, leave.
                if (e.isTemporary() == true) {
                    return;
                }
                // Save the comments in the model.
                fSubmissionClient.getSubmissionData().setSubmissionComments(fComments.getText());
            }
        });

        // Scroll steps in pixels for the wheel and the arrows.
        fScroll.getVerticalScrollBar().setUnitIncrement(15);
        fScroll.getHorizontalScrollBar().setUnitIncrement(10);
    }

    /**
     * Get the number of times to submit. If not in test mode, always return 1.
     */
    protected int getTimesToSubmit() {
        // Outside test mode the count field is ignored, even if it holds a number.
        if (fSubmissionClient.isTestMode() == false) {
            return 1;
        }
        try {
            // Any text that does not parse, such as "", "two" or "1.5", falls back to a single
            // submission. "3" gives three.
            return Integer.parseInt(fNumSubmits.getText());
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * If in test mode and warnings are enabled, it asks the user to confirm the test submission. If the user
     * cancels, it returns false. Otherwise, it simply returns true.
     */
    protected boolean proceedWithSubmission() {
        // Not in test mode? Just submit.
        if (fSubmissionClient.isTestMode() == false) {
            // Outside test mode no dialog is shown. In test mode with warnings on, only the OK
            // choice (option 0) goes on; Cancel or closing the dialog returns false. The wording
            // follows the submit button: enabled means a first submission, disabled means a
            // resubmission.
            return true;
        }

        // Only ask if we want to warn about test mode submissions.
        if ((AbstractTinaController.getTinaPreferences().getWarnWhenTest() == true) && (JOptionPane.OK_OPTION != TinaOptionPane.showConfirmDialog(null, fSubmitButton.isEnabled() == true
                ? TEST_MODE_SUBMISSION_WARNING
                : TEST_MODE_RESUBMISSION_WARNING, "Test Mode Submission", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE))) {
            // User didn't choose yes, always cancel out of here.
            return false;
        }

        return true;
    }

    @Override
    public JComponent getJComponent() {
        return fScroll;
    }

    /**
     * Checks if the acknowledgment address is something that looks like an e-mail address. If it does not, warn the
     * user with an error tool tip and an error icon on the label.
     */
    protected void checkAcknowledgmentAddress() {
        // See if our address is valid.
        boolean valid = isValidAcknowledgmentAddress();
        // Set the Cosi field.
        fValidAddress.set(valid);

        // Now set the tool tips if we've changed.
        String tooltip = valid ? ACKNOWLEDGMENT_TOOLTIP : ACKNOWLEDGMENT_TOOTIP_ERROR;
        fAcknowledgmentAddress.setToolTipText(tooltip);
        fAcknowledgmentLabel.setToolTipText(tooltip);
        // And mark the label with an error icon if the address is invalid.
        fAcknowledgmentLabel.setIcon(valid ? null : TinaConstants.ERRORICON);
    }

    /**
     * Returns if the current notification e-mail address is valid.
     */
    private boolean isValidAcknowledgmentAddress() {
        String address = fSubmissionClient.getSubmissionData().getNotificationAddress();
        // Phase one proposals pass without looking at the address. Others must match the e-mail
        // pattern in full.
        return fSubmissionClient.isPhaseOne() || Constants.EMAILREGEXPPATTERN.matcher(address).matches();
    }

    /**
     * Responds to changes in the current document.
     */
    @Override
    public void currentDocumentChanged() {
        // If the current document is null, show the about box.
        if (fSubmissionClient.getCurrentDocument() == null) {
            // With no document the about box replaces the form, and the form's fields are not
            // touched.
            fScroll.setViewportView(fAboutBox);
        } else {
            fScroll.setViewportView(fMainPanel);
            // Prepare our submission data with the current proposals data.
            populateSubmissionData();
            // And now refresh the display to show us the data.
            refreshDisplay();
        }
    }

    /**
     * Responds to changes in test mode.
     */
    @Override
    public void testModeChanged() {
        // The Cosi field is set first, since submissionAllowedFromThisAptVersion and the counter
        // lookup both depend on test mode.
        fTestMode.set(fSubmissionClient.isTestMode());
        if (fSubmissionClient.getCurrentDocument() != null) {
            // Prepare our submission data with the current proposals
            // data.
            populateSubmissionData();
            // Check the e-mail address.
            checkAcknowledgmentAddress();
            // Now refresh the display to show us the data.
            refreshDisplay();
        }
    }

    /**
     * Refresh the display. This sets all our fields and buttons to show the current state of the submission data.
     */
    @Override
    public void refreshDisplay() {
        // Get the submission data to update the components from.
        SubmissionData data = fSubmissionClient.getSubmissionData();

        // If we have not submitted, change the submit button
        boolean firstSubmission = data.getSuccessCounter() == 0;
        // Feeds the Cosi constraint. The first submission means no successful submission is
        // recorded yet, not no attempt.
        fFirstSubmission.set(firstSubmission);

        // Get the current proposal ID, if any.
        SubmittableProposal submittableProposal = fSubmissionClient.getSubmittableProposal();
        ProposalPhase submissionPhase = submittableProposal.getSubmissionPhase();
        String proposalIdText = Optional
                .ofNullable(submittableProposal)          // returns an Optional containing the SubmittableProposal
                .map(SubmittableProposal::getProposalID)  // returns an Optional with the String returned by the ProposalID
                .filter(id -> !id.isEmpty())              // returns an Optional with that String unless it's empty
                .map(id -> "ID#" + id)                    // return an Optional with that String prepended by "ID#"
                .orElse("");                              // if any exist above that are empty, return an empty String
        boolean isPhaseOne = fSubmissionClient.isPhaseOne();
        boolean resetToDraft = submittableProposal.showSubmissionResetToDraft();

        // Setup text in the buttons fr convenience.
        String submitType = firstSubmission ? SUBMITOPTION : RESUBMITOPTION;
        // The ID text and the proposal type are joined with a space. For ID "1234" on a single
        // stream this gives "ID#1234 Proposal". With no ID the text starts with a space.
        String submitText = (proposalIdText + " " +
                (fSubmissionClient.isSingleStream()
                        ? "Proposal"
                        : submissionPhase));
        // True unless the client is both single-stream and phase two. Only then is just one of
        // submit and resubmit shown; otherwise both stay visible and the constraint enables one.
        boolean showBothButtons = (!fSubmissionClient.isSingleStream() || !fSubmissionClient.isPhaseTwo());
        String statesPreventingSubmission = submittableProposal.getStatesPreventingSubmission();

        fComments.setText(data.getSubmissionComments());
        fLog.setText(data.getSubmissionLog());

        // Set up the text of the top label
        fTopLabel.setText("<html>" + submitType + " " + submissionPhase +
                    " Proposal To BelsaVel" +
                    (fSubmissionClient.isTestMode() ? " (<font color=\"#FF0000\">Test Mode</font>)" : "") +
                    "</html>");

        // Set the proposal ID/title
        fTitle.setText(fSubmissionClient.getCurrentDocument().toString());

        // Preventing states take priority over the phase two notice. Phase one proposals with no
        // preventing state show no notice.
        if (statesPreventingSubmission != null) {
            String html = String.format("<html><body width=350px>%s<body></html>", statesPreventingSubmission);
            fSpecialInfoLabel.setText(html);
            fSpecialInfoLabel.setVisible(true);
        } else if (!isPhaseOne) {
            // Fills the %s in the template with "Submit" or "Resubmit".
            String phase2Message = String.format(PHASE2_SUBMIT_MSG_FORMAT, submitType);
            fSpecialInfoLabel.setText(phase2Message);
            fSpecialInfoLabel.setVisible(true);
        } else {
            fSpecialInfoLabel.setVisible(false);
        }

        // Set up the remaining components
        fAcknowledgmentLabel.setVisible(!isPhaseOne);
        
        fAcknowledgmentAddress.setText(data.getNotificationAddress());
        fAcknowledgmentAddress.setVisible(!isPhaseOne);
        
        fSubmitCount.setText(firstSubmission
                ? "This " + submissionPhase + " proposal has not been submitted."
                : ("<html><font color=\"#FF0000\">NOTE</font>: This " + submissionPhase +
                        " proposal has been previously submitted. The next submission will be a resubmission.</html>"));
        
        fNumSubmitsLabel.setVisible(fSubmissionClient.isTestMode());
        fNumSubmits.setVisible(fSubmissionClient.isTestMode());
        fSubmissionDisallowedLabel.setVisible(!submissionAllowedFromThisAptVersion());

        fSubmitButton.setText(fSubmissionClient.isTestMode()
                ? ("<html><font color=\"#FF0000\">Test</font> Submit " + submitText + "</html>")
                : ("Submit " + submitText));
        fSubmitButton.setVisible(SUBMITOPTION.equals(submitType) || showBothButtons);
        
        fResubmitButton.setText(fSubmissionClient.isTestMode()
                ? ("<html><font color=\"#FF0000\">Test</font> Resubmit " + submitText + "</html>")
                : ("Resubmit " + submitText));
        fResubmitButton.setVisible(RESUBMITOPTION.equals(submitType) || showBothButtons);
        
        
        // Clear ID is shown only for phase one proposals that offer a reset to draft. It is
        // enabled only after at least one successful submission.
        fClearIdButton.setVisible(isPhaseOne && resetToDraft);
        fClearIdButton.setEnabled(isPhaseOne && !firstSubmission);
        fClearIdButton.setText(submittableProposal.getResetToDraftLabel());
        fClearIdButton.setToolTipText(submittableProposal.getResetToDraftToolTip());
        fHowToResubmitButton.setVisible(isPhaseOne);

        // Lastly, do the address.
        checkAcknowledgmentAddress();
    }

    /**
     * Submits the proposal.
     */
    public void submitProposal() {
        // The order of steps matters. The proposal is reloaded from disk, stamped, saved, checked
        // and re-read into the submission data. Comments and justifications are collected and an
        // ID is obtained. The log and usage profile are saved again, and only then are files sent.
        // After a success the log entry is saved a third time.
        try {
            // Load the latest version of our proposal file. This makes sure that we always get the
            // latest phase 1 id and submission history.
            if ("Continue".equals(fSubmissionClient.getTinaController().loadLatestVersionOfDocument(true))) {

                // Now save the current file. This makes sure that the right proposal to submit is on disk. Then we
                // can get all the issues with the thing cleared up and do a resubmit if there's a failure.
                ProgressMonitor.setProgress("Submitting", 10.0, "Saving to disk");

                // First get our one and only submittable proposal.
                SubmittableProposal submittableProposal = fSubmissionClient.getSubmittableProposal();

                // Set the current version information in the submittable proposal.
                submittableProposal.prepareForSubmission();

                // Now save our proposal.
                boolean result = fSubmissionClient.getTinaController().saveDocument();

                // Go on only if the save worked and submitting is allowed.
                if ((result == true) && (canSubmit() == true)) {
                    // Tell who and what we are trying to submit.
                    ProgressMonitor.setProgress("Submitting", 20.0, "Checking proposal");

                    // Recheck our submission data. This is in case we saved into a new directory.
                    populateSubmissionData();

                    // Tell them what they are submitting and make sure its OK with them.
                    if (checkSubmissionComments() && justifyProblems()) {

                        // Get a unique proposal ID if this is a fresh Phase One submission and we don't have one.
                        boolean gotID = hasProposalID();

                        // Get the submission data.
                        SubmissionData data = fSubmissionClient.getSubmissionData();

                        // Get the files to submit.
                        List<SubmittableFile> fileList = submittableProposal.getFilesToSubmit(submittableProposal.getProposalID(), data.getSubmissionCounter() + 1);

                        // if we got the ID# and the file List isn't empty, lets go ahead and submit!
                        if (gotID && fileList != null) { 
                            // Add a new log block. This will separate this submission in the log from past
                            // submissions.
                            data.newSubmissionLogBlock();

                            // Now add this session to the usage profile.
                            data.addUsageProfileElement();

                            // Second save, so the new log block and usage profile are on disk
                            // before anything is sent.
                            result = fSubmissionClient.getTinaController().saveDocument();
                            if (result == true) {
                                // Do the submission.
                                ProgressMonitor.setProgress("Submitting", 50.0, "Sending proposal");
                                APTSubmissionServer.SubmissionReceipt receipt = doSubmission(fileList);
                                // A null receipt counts as a failure; the success counter is only
                                // advanced when a receipt came back.
                                if (receipt != null) {
                                    // Record that we were successful.
                                    data.submissionWasSuccessful();
                                    // We submitted OK. Let the user know. Then put the info in the submission log.
                                    String resultString = submittableProposal
                                                              + " successfully " + 
                                                              ((fSubmissionClient.isTestMode())?"transmitted":"submitted.") +
                                                              "\nReceipt: " +
                                                              receipt;
                                    // Now capture this stuff in the submission log.
                                    data.appendSubmissionLogEntry(resultString);
                                    // Save the document with the new log entry.
                                    fSubmissionClient.getTinaController().saveDocument();
                                    // Add more data to result.
                                    if (fSubmissionClient.isTestMode() == true) {
                                        resultString += "\n\nAs this was a test submission you will not receive an acknowledgment.";
                                    } else {
                                        resultString += "\n\nYou will receive an email acknowledgment soon.";
                                    }
                                    // First get if we can do a PDF export.
                                    boolean canPdf = submittableProposal.isPdfExportLegal();
                                    // Now show a confirmation dialog with the info we got back.
                                    int option = TinaOptionPane.showConfirmDialog(this, canPdf
                                            ? (resultString + "\n\nSave a pdf copy of the submitted proposal?")
                                            : resultString, "Success", canPdf ? JOptionPane.YES_NO_OPTION : JOptionPane.OK_CANCEL_OPTION);
                                    // Do we want to export a PDF?
                                    if ((canPdf == true) && (option == JOptionPane.YES_OPTION)) {
                                        // Get the type of PDF export we should use.
                                        String pdfType = submittableProposal.getPdfExportTypeForSubmission();
                                        // Do the export.
                                        fSubmissionClient.getCurrentDocument().executeExporter(pdfType);
                                    }
                                } else {
                                    reportError(submittableProposal  + " failed " + 
                                            ((fSubmissionClient.isTestMode())?"transmission":"submission.") + "\n");
                                } // end else
                            }
                        } 
                    }
                }
                // Covers a failed first save or a failed save before sending. A refused canSubmit,
                // a cancelled dialog, a missing ID or a null file list leave result true and end
                // here without this message.
                if (result == false) {
                    reportError("Your proposal could not be saved.\nSubmission aborted.");
                }
            }
        } catch (SubmissionException se) {
            reportError(se.getMessage());
        } catch (Exception e) {
            localError(e);
        } finally {
            // Always closes the progress bar, whichever branch or exception ended the submission.
            // The display is refreshed after this even when an exception was caught.
            ProgressMonitor.setProgress("Submitting", 100.0);
        }
        // Refresh the display
        refreshDisplay();
    }

    /**
     * informs the user about several possibly problems that will prevent a submission (published or test).
     * Other non-submission problems can be detected as well, but are probably best to handle elsewhere.
     * @return boolean: True if the user can submit and false if they can't.
     */
    private boolean canSubmit() {
        // Make sure we are submitting the correct cycle, have no blocking errors and may submit from this version.
        return isSubmissionCycleOK() && (hasErrorsPreventingSubmission() == false) && (submissionAllowedFromThisAptVersion() == true);
    }

    /**
     * Returns if the current APT version is allowed to submit.
     */
    private boolean submissionAllowedFromThisAptVersion() {
        // Test submissions are always allowed. Otherwise the JVM system property
        // "allow.submission" must be "true" (any case), for example -Dallow.submission=true.
        return (fTestMode.get() == true) ||
               (Boolean.getBoolean(ALLOW_SUBMISSION_PROPERTY) == true);
    }

    /**
     * Checks that a cycle has been specified.
     * If the submission cycle has been changed, clear the submission data as we will be in a new cycle.
     */
    private boolean isSubmissionCycleOK() {
        // Get the proposal's and the submission data's current cycle value
        String proposalCycle = fSubmissionClient.getSubmittableProposal().getProposalCycle();
        // A phase one proposal that was submitted before and now names a different cycle, or one
        // with no recorded cycle, starts over. Its submission data is cleared and it goes back to
        // draft. populateSubmissionData later records the new cycle.
        String submissionCycle = fSubmissionClient.getSubmissionData().getSubmissionCycle();

        // Confirm that a cycle has been specified
        if (proposalCycle == null) {
            // A missing cycle blocks submission with a dialog. An empty string is not caught here.
            TinaOptionPane.showMessageDialog(this, "You must specify a cycle in order to submit a proposal", "Cannot Submit Proposal", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // If we are trying to submit an old phase one proposal, clear out the old submission data.
        if (fSubmissionClient.isPhaseOne() &&
                (fSubmissionClient.getSubmissionData().getSubmissionCounter() > 0) &&
                ((submissionCycle == null) || (proposalCycle.equals(submissionCycle) == false))) {
            // Clear out the old phase one
            fSubmissionClient.getSubmissionData().clear();
            // Tell the submittable proposal that we've changed to a draft phases
            fSubmissionClient.getSubmittableProposal().resetToDraft();
        }
        return true;
    }

    /**
     * Filters the diagnostics that are allowed for submission from the passed collection.
     */
    private Collection<Diagnostic> filterAllowedDiagnostics(Collection<Diagnostic> inErrors) {
        // Keeps only the diagnostics whose key is not in the proposal's allowed list. Empty input
        // gives an empty list.
        List<Diagnostic> outErrors = new ArrayList<>();
        // Step through each diagnostic.
        for (Diagnostic diagnostic : inErrors) {
            boolean found = false;
            // See if the diagnostic's key is among the ones allowed for submission.
            for (Object allowedKey : fSubmissionClient.getSubmittableProposal().allowedDiagnosticsForSubmission()) {
                // Keys are compared with equals, so an allowed entry must be equal to the key the
                // diagnosable returns, not just print the same.
                if (allowedKey.equals(diagnostic.getDiagnosable().getDiagnosticKey(diagnostic)) == true) {
                    found = true;
                    break;
                }
            }

            // Now if this diagnostic is not allowed, we have an error, so save that.
            if (found == false) {
                outErrors.add(diagnostic);
            }
        }

        // Return what we found.
        return outErrors;
    }

    /**
     * Populates the submission data at the onset of Submit mode
     */
    protected void populateSubmissionData() {
        // Get the submittable proposal and the submissionData.
        String id = fSubmissionClient.getSubmittableProposal().getProposalID();
        SubmissionData data = fSubmissionClient.getSubmissionData();

        // Calculate how many times we have attempted to and successfully submitted this proposal.
        int[] counters = new  int[2];
        // Index 0 holds the attempt count and index 1 the success count. The server may return
        // newer values, for example when the file was saved into a new directory. The client it
        // asks depends on test mode.
        counters[0] = data.getSubmissionCounter();
        counters[1] = data.getSuccessCounter();
        // Now check the counters in case the user has saved into new directories.
        int[] newCounters = fSubmissionClient.getSubmittableProposal().getSubmissionClient(fSubmissionClient.isTestMode()).getSubmissionCounters(id, counters);
        // And if we failed get the data, leave it as is.
        if (newCounters == null) {
            // When the server gives no answer, the local counters are kept and the failure is
            // logged. Submission is not stopped.
            newCounters = counters;
            MessageLogger.getInstance().writeError(this, "Error obtaining submission counters from the submission server");
        }

        // Update the mode.
        data.setSubmissionMode(SystemProperties.isBelsaVelMode() ? "BelsaVel" : "");
        // Set the counters into the submission data.
        data.setSubmissionCounter(newCounters[0]);
        data.setSuccessCounter(newCounters[1]);
        // Now the version information.
        data.setAptVersion(fSubmissionClient.getTinaController().getApplicationVersion());
        // Collect the errors that are not allowed for submission.
        fErrors = filterAllowedDiagnostics(DiagnosticViews.toCollectionRetainingSeverities(fSubmissionClient.getCurrentDocument().getDiagnosticsIncludingChildren(),
                Diagnostic.DANGER_INDICATING_SEVERITIES));
        // fErrors is set here and read by justifyProblems, so this method must run before the
        // justification dialog. It does run first in submitProposal.
        data.setHasErrors(fErrors.isEmpty() == false);


        // One line per diagnostic, each ending in a newline. No errors gives "".
        data.setErrorText(concatenateErrors(fErrors));

        // Now set the cycle from the submittable proposal.
        data.setSubmissionCycle(fSubmissionClient.getSubmittableProposal().getProposalCycle());
    }

    /**
     * Concatenates a bunch of errors into the error string
     */
    private String concatenateErrors(Collection<Diagnostic> errors) {
        StringBuilder sb = new StringBuilder();
        for (Diagnostic diagnostic : errors) {
            sb.append(diagnostic.getText()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Ask the user to justify any problems with the potential submission. This will happen if there are errors,
     * the tools are the wrong version, or they are trying to use restricted observing modes.
     */
    protected boolean justifyProblems() {
        // See what we are dealing with.
        Set toolProblems = fSubmissionClient.getToolStatusIssues();
        // The dialog is skipped only with no blocking errors, no tool problems, no restricted
        // modes and no phase one JWST proposal. Any one of them brings it up.
        boolean restrictedModes = fSubmissionClient.allowsRestrictedUsed();

        // Get the submission data.
        SubmissionData data = fSubmissionClient.getSubmissionData();

        // If we have no problems, nuke out any previous justifications. Then leave.
        if ((data.hasErrors() == false) && toolProblems.isEmpty() && (!restrictedModes) && (!isPhaseOneJWST())) {
            // With nothing to justify, any old justification is cleared so it is not sent again.
            data.setDiagnosticJustification("");
            if (isPhaseOneJWST()) {
                data.setJWSTJointProposalsProgramButtonValue("");
                data.setDDProposalButtonValue("");
            }
            return true;
        }

        // Get our one and only proposal.
        SubmittableProposal submittable = fSubmissionClient.getSubmittableProposal();

        // OK, let them justify their problems. First bring up the dialog.
        SubmissionDiagnosticJustificationDialog dialog = new SubmissionDiagnosticJustificationDialog(submittable.getSubmissionPhase(),
                fErrors, toolProblems, true, restrictedModes, submittable.getProposalCycle(), fSubmissionClient);
        // Put any previous justification in. This needs to be regenerated each time, so in case they
        // have changed, we can capture it.
        dialog.setJustificationText(data.getDiagnosticJustification());
        // Earlier answers are put back into the dialog so a resubmission starts from what was
        // entered last time.
        dialog.setDDSpecialRequirementValue(data.getDDProposalButtonValue());
        dialog.setJWSTJointProposalsProgram(data.getJWSTJointProposalsProgramButtonValue());
        // And have the user populate their errors.
        dialog.setVisible(true);

        // Now if we hit cancel, leave.
        if (dialog.getOption() == SubmissionDiagnosticJustificationDialog.CANCEL_OPTION) {
            // Option 1 is treated as cancel and stops the submission; the saved justification
            // stays as it was.
            return false;
        } else {
            // Save the new justification text.
            data.setDiagnosticJustification(dialog.getJustificationText());
            if (isPhaseOneJWST()) {
                data.setJWSTJointProposalsProgramButtonValue(dialog.getJWSTJointProposalsProgram());
                // The DD answer is stored only for proposals whose type is exactly "DD".
                if (submittable.getProposalType().equals("DD")) {
                    data.setDDProposalButtonValue(dialog.getDDSpecialRequirementValue());
                }
            }
        }
        return true;
    }

    /**
     * Returns a boolean if the proposal is for the JWST mission and it is Phase 1.
     *
     * @return true if the mission is JWST and it is Phase 1, or if no system info setting is present;
     *         otherwise false
     */
    public boolean isPhaseOneJWST() {
        // With no system-info setting recorded, the proposal is treated as phase one JWST, which
        // forces the justification dialog.
        if (fSubmissionClient.getSubmissionData().getIncludeSysInfo() == null) {
            return true;
        }
        // Retrieve the mission type.
        String missionType = fSubmissionClient.getSubmittableProposal().getMissionType();
        return (missionType.equals("JWST") && (fSubmissionClient.isPhaseOne()));
    }

    /**
     * Checks the submission comments. If they need an update, we prompt the user for them.
     *
     * @return true if the user filled in or OK'ed a comment; false otherwise.
     */
    protected boolean checkSubmissionComments() {
        // See if they need an update. If so, we ask them to do so.
        if (fSubmissionClient.getSubmissionData().submissionCommentsNeedUpdate() == true) {
            // OK, let them fill in a comment. Start by displaying the dialog.
            SubmissionCommentsDialog dialog = new SubmissionCommentsDialog(null, "Submission Comments");
            // Set the current comments in. They should be blank, but just in case...
            dialog.setSubmissionComments(fSubmissionClient.getSubmissionData().getSubmissionComments());
            dialog.setVisible(true);

            // Now if we hit cancel, leave.
            if (dialog.getOption() == SubmissionCommentsDialog.CANCEL_OPTION) {
                // Option 1 is treated as cancel and stops the submission. Otherwise the dialog's
                // text replaces the stored comments.
                return false;
            } else {
                // Save the new comments.
                fSubmissionClient.getSubmissionData().setSubmissionComments(dialog.getSubmissionComments());
            }
        }
        return true;
    }

    /**
     * Checks if the proposal has errors that would prevent submission. If so, it reports them to the user.
     *
     * @return true if the user cannot submit and false if they can.
     */
    private boolean hasErrorsPreventingSubmission() {
        // Now warn the user of errors if any exist and refuse to submit.
        String stateWarning = fSubmissionClient.getSubmittableProposal().getErrorsPreventingSubmission();
        // Any non-null warning blocks submission and is shown to the user. Only null lets it go
        // on.
        if (stateWarning != null) {
            MessageLogger.getInstance().writeError(this, stateWarning, true);
            return true;
        }

        // Otherwise return false, no errors prevent submission.
        return false;
    }

    /**
     * Checks the proposalID. If no ID has been assigned yet, it attempts to assign a new one using the service at the
     * submission server.
     *
     * @return true if the proposal has an ID and false otherwise.
     */
    private boolean hasProposalID() {
        // First, if this is a phase 1 proposal with no current phase 1 ID, give it one.
        // Unless we're re-submitting an approved proposal, in that case we need to conserve the ID
        if ((!fSubmissionClient.getSubmittableProposal().getSubmissionPhase().isApproved()) && (fSubmissionClient.getSubmissionData().getAssignedID() == null)) {
            // An ID is fetched only when the phase is not approved and none was assigned earlier.
            // An approved proposal keeps the ID it has.
            assignProposalID();
        }

        // Return the status of the ID.
        String proposalID = fSubmissionClient.getSubmittableProposal().getProposalID();
        // Null, empty or whitespace-only IDs all count as no ID. That includes the case where
        // fetching one failed.
        return (!Strings.isNullOrEmpty(proposalID) && !proposalID.isBlank());
    }

    /**
     * Assigns a new proposal ID. This is done by getting the next ID for the given PI and
     * IP address.
     */
    private void assignProposalID() {
        ProgressMonitor.setProgress("Submitting", 30.0, "Obtain ID");

        // get the IP address.
        String ipAddress = "Unknown";
        // The IP address goes to the ID service with the PI ID. If the local host cannot be
        // resolved, "Unknown" is sent.
        try {
            ipAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            // Don't do anything. This is just diagnostic information.
        }

        // Get the PI ID.
        String piID = fSubmissionClient.getSubmittableProposal().getPiUniqueID();

        // Now fetch the proposal Id.
        String newProposalID = fSubmissionClient.getSubmittableProposal().getIDClient(fSubmissionClient.isTestMode()).getNextProposalID(piID, ipAddress);

        // On success the ID is written to the log, the submission data and the proposal. On
        // failure a server error is reported and hasProposalID then returns false unless an ID was
        // already set.
        if (newProposalID != null) {
            // Log and store the new phase one ID.
            fSubmissionClient.getSubmissionData().appendSubmissionLogEntry("Assigned ID: " + newProposalID);
            fSubmissionClient.getSubmissionData().setAssignedID(newProposalID);
            fSubmissionClient.getSubmittableProposal().setPhase1ID(newProposalID);
        } else {
            // Wrapped as a server error so the user is told to retry later.
            serverError(new Exception("Failed to retrieve ID from submission server"));
        }
    }

    /**
     * Does the actual submission. This method assumes that all the required checks have been performed.
     */
    protected APTSubmissionServer.SubmissionReceipt doSubmission(List<SubmittableFile> files) throws Exception {
        // Keep a status line up. Set it to null when done or blow up.
        try {
            fSubmissionClient.getTinaController().setStatusText("Submitting " + fSubmissionClient.getSubmittableProposal() + " to BelsaVel.");

            // Now get all the files to submit.
            byte[][] payloads = new byte[files.size()][];
            // names[i] and payloads[i] describe the same file. The two arrays must stay
            // index-aligned.
            String[] names = new String[files.size()];

            // Step through each file to submit. This is done so that if any one of them fails, the whole thing blows up
            // and no submission is done.
            for (int i = 0; i < files.size(); i++) {
                // get the file to check on.
                SubmittableFile submittableFile = files.get(i);
                // If we pull nothing out, get null.
                File file = null;
                // All files are read before anything is sent. A null entry or a missing file
                // throws, so none of them is submitted. A null file shows as "Submission file null
                // not found."
                if (submittableFile != null) {
                    file = submittableFile.getFile();
                }
                // If the file is null or does not exist, nuke out.
                if ((file == null) || (file.exists() == false)) {
                    throw new Exception("Submission file " + file + " not found.");
                }

                // We have a file to submit. Grab all the data. This is done as a stream to be safe.
                try ( FileInputStream fis = new FileInputStream(file);  BufferedInputStream bis = new BufferedInputStream(fis)) {
                    // Make an array to hold the data.
                    byte[] buffer = new byte[(int) file.length()];
                    bis.read(buffer, 0, buffer.length);
                    // Now store the payload of the ith row.
                    payloads[i] = buffer;
                }

                // Store the name.
                names[i] = submittableFile.getDestinationName();
            }

            // Now send our data.
            return fSubmissionClient.getSubmittableProposal().getSubmissionClient(fSubmissionClient.isTestMode()).submitAndVerifyFiles(fSubmissionClient.getSubmittableProposal().getProposalID(), names, payloads);
        } 
        finally {
            // The status line is cleared whether the send returned or threw.
            fSubmissionClient.getTinaController().setStatusText(null);
        }
    }

    /**
     * Called when there is an internal error. The error is stored in the submission log and reported to the user.
     */
    protected void localError(Exception e) {
        // Dump the stack
        e.printStackTrace();
        // Only the help address is shown to the user; the stack trace goes to standard error.
        reportError("Submission failed due to an internal error during the submission process.\n"
                + "If this error persists please contact the help desk at " + APT_HELP_ADDRESS + ".");
    }

    /**
     * called for server-side errors during which the client has no local options. Handled in the manner as for local errors.
     */
    protected void serverError(Exception e) {
        // Dump the stack
        e.printStackTrace();
        reportError("Submission failed due to error communicating with the submission server.\n"
                + "Please retry in a few minutes. If this error persists please contact\n"
                + "the help desk at " + APT_HELP_ADDRESS + ".");
    }

    /**
     * Reports a failure back to the user.
     */
    protected void reportError(String msg) {
        // Every reported failure is also written to the submission log, so later saves keep it.
        fSubmissionClient.getSubmissionData().appendSubmissionLogEntry(msg);
        MessageLogger.getInstance().writeError(this, msg, true);
    }

    /**
     * Enable the submit or resubmit button depending if we're submitting or resubmitting.
     */
    @CosiConstraint(priority = 40)
    private void constrainSubmitButtonState() {
        // The submit button should only be enabled if we've passed the following tests:
        // 1. The tool must be ONLINE
        // 2. APT must have the property "allow.submission" enabled so we can use it operationally, or be in test mode.
        // 3. No proposal state may prevent submission.
        // 4. The acknowledgment address must be valid.
        // Now get the proposal that may cause this button to be enabled. This will always be the case except at
        // startup when the proposal has been closed but there is no altyernative selection yet.
        SubmittableProposal p = fSubmissionClient.getSubmittableProposal();
        // Buttons are enabled only when the tool is online, submission is allowed from this
        // version, the address is valid and no proposal state prevents submission. A null proposal
        // counts as having no preventing state. The Cosi fields are read here, not in
        // refreshDisplay.
        boolean noSubmitReason = (p == null) || (p.getStatesPreventingSubmission() == null);
        // Now but together all the disallows.
        boolean enabledBase = ConnectionManager.isOnLine() && submissionAllowedFromThisAptVersion() && noSubmitReason && fValidAddress.get();
        // Now set the state of the buttons, turning on at most one.
        fSubmitButton.setEnabled(enabledBase && fFirstSubmission.get());
        // At most one of submit and resubmit is enabled: submit before the first success, resubmit
        // after it.
        fResubmitButton.setEnabled(enabledBase && !fFirstSubmission.get());
    }

}
