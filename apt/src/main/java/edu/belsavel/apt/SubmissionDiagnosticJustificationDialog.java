/*
 * Builds a document-modal dialog that collects every answer a proposal still needs before
 * submission. It can ask for consent to collect platform data, a scheduling-requirements
 * confirmation for DD proposals, a joint-program answer for phase-one proposals of one mission
 * type, and a written explanation when errors, tool status issues or restricted mode are present.
 * The constructor builds each prompt, and every input registers a listener that calls
 * checkIfTextAreaHasData. That method enables Submit only when each prompt actually shown has been
 * answered; prompts that don't apply leave their fields null, which the check treats as satisfied.
 * Callers read the button choice through getOption and the answers through getters, whose setter
 * pairs restore earlier answers.
 */
package edu.belsavel.apt;

import edu.belsavel.apt.tracking.AnalyticsTracker.Category;
import edu.belsavel.tina.controller.Statusable.StatusIssue;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.tina.tools.DiagnosticSummary;
import edu.belsavel.tina.undo.AnalyticsAction;
import edu.belsavel.tina.view.TinaDialog;
import edu.belsavel.utilities.diagnostics.Diagnostic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.util.Collection;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Serves as the ActionListener for both of its own buttons, so actionPerformed tells them apart by
 * event source.
 */
public class SubmissionDiagnosticJustificationDialog extends TinaDialog implements ActionListener {
    /**
     * Values returned by getOption; any close other than the Submit button leaves CANCEL_OPTION in
     * place.
     */
    public static final int SUBMIT_OPTION = 0;

    public static final int CANCEL_OPTION = 1;

    /**
     * Point size passed to deriveFont for headings and bullet rows, against 16 for the answer
     * buttons and 13 for the Details links.
     */
    public static final float ERROR_FONT_SIZE = 18;

    /**
     * Pixels of empty bottom border under each row made by createLeftJustifiedJLabel, separating
     * the listed problems.
     */
    public static final int SPACING_BETWEEN_PROBLEMS = 6;

    /**
     * Set to CANCEL_OPTION in the constructor and changed only by actionPerformed.
     */
    private int fOption;
    private JPanel fMainPanel;
    /**
     * Stays null when isJustificationRequired is false; getJustificationText then returns "" and
     * the enablement check skips the text condition.
     */
    protected JTextArea fDiagnosticJustification;
    private JButton fSubmitButton;
    private JButton fCancelButton;
    private final SubmissionClient fSubmissionClient;
    /**
     * Created only when isDDTProposal holds; otherwise null, which counts as answered.
     */
    private JCheckBox fDDSpecialRequirements;
    /**
     * Both buttons are created together, only for phase-one proposals whose mission type matches;
     * otherwise both stay null.
     */
    private JRadioButton fJWSTJointProposalsProgramYes, fJWSTJointProposalsProgramNo;
    /**
     * Created only while no consent answer is recorded in the submission data; otherwise both stay
     * null.
     */
    private JRadioButton fCollectSystemInformationYes, fCollectSystemInformationNo;

    private static final String DD_SPECIAL_REQUIREMENTS_MESSAGE = "Justification of scheduling requirements are "
        + "required for JWST DD proposals. In the Special Requirements section "
        + "of the PDF attachment, have you: justified your scheduling requirements, "
        + "discussed the effect on available observing windows, and clearly stated "
        + "what those observing windows are?";

    private static final String ALLOW_RESTRICTED_USED_TEXT = "<b><em>Allow Restricted</em></b> has been selected in the "
        + "Proposal Information Area. If instructed by your PC to select this mode, then "
        + "state that in the white space provided.  "
        + "If you were not instructed to select this mode, then you must deselect the mode "
        + "and reprocess your proposal.";

    private static final String OUTSIDE_SUBMISSION_WINDOW =
        "<h3>The selected proposal is being submitted at a time outside the defined submission window for its cycle.</h3>" +
            "<p>";

    /**
     * Placeholder shown in gray; shouldEnableSubmissionButton treats text equal to it the same as
     * an empty box.
     */
    private static final String JUSTIFICATIONTEXT = "<type explanation here>";

    /**
     * An instance field, so the system properties and memory figure are read each time a dialog is
     * built. maxMemory is in bytes, so dividing by 1048576 gives megabytes, for example 4294967296
     * bytes shows as 4096 MB.
     */
    private final String DATA_COLLECTION_QUESTION = "For planning purposes, BelsaVel is collecting information\n" +
        "about user platforms. This information will help us\n" +
        "determine which systems to support for our software products.\n" +
        "Listed below is the information we would like to obtain about\n" +
        "your system:\n\n" +
        "Architecture: " + System.getProperty("os.arch") + ", OS: " + System.getProperty("os.name") + ", Version: " +
        System.getProperty("os.version") + "\n" + "Java Version: " + System.getProperty("java.version") + ", " +
        "Allocated Memory: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB.\n" +
        "Screen Sizes: " + SubmissionData.getScreenSizes() + "\n\n" +
        "Do you agree to allow us to collect this data?";

    public SubmissionDiagnosticJustificationDialog(ProposalPhase activeProposalPhase, Collection<Diagnostic> iDiagnostics,
        Iterable<StatusIssue> iOtherErrors, boolean isSubmissionWindowOpen, boolean isRestrictedModeUsed, String iCycle,
        SubmissionClient submissionClient) {
        fSubmissionClient = submissionClient;
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        fMainPanel = new JPanel();
        fMainPanel.setLayout(new BorderLayout());

        // The button panel is built first so fSubmitButton exists before the prompts; until then
        // checkIfTextAreaHasData just returns.
        fMainPanel.add(createButtonPanel(), BorderLayout.SOUTH);

        Box b = Box.createVerticalBox();
        b.setBorder(new EmptyBorder(10, 10, 10, 10));

        // Building this component assigns the checkbox and radio-button fields that the later
        // enablement check reads.
        JScrollPane errorPanel = createErrorMessageComponent(activeProposalPhase, iDiagnostics, iOtherErrors, isSubmissionWindowOpen,
            isRestrictedModeUsed, iCycle);
        b.add(errorPanel);

        // The explanation box appears only under the same condition that produced the problem list
        // above it.
        if (isJustificationRequired()) {
            fDiagnosticJustification = createExplainationTextBox();
            b.add(new JScrollPane(fDiagnosticJustification));
        }
        fMainPanel.add(b, BorderLayout.CENTER);
        // With every prompt built, Submit is enabled at once when none of them needs an answer.
        checkIfTextAreaHasData();

        // Defaulting to cancel means a dialog closed from its window frame reports CANCEL_OPTION.
        fOption = CANCEL_OPTION;
        this.pack();
        // The main panel goes into the content pane and pack sizes the dialog to fit it.
        this.getContentPane().add(fMainPanel);
        this.pack();
        errorPanel.grabFocus();
    }

    /**
     * Returns a bare, listener-free text area when no justification is required. Otherwise the
     * area has six rows, the gray placeholder and listeners that keep Submit in step with its
     * text.
     */
    public JTextArea createExplainationTextBox() {
        final JTextArea diagnosticJustification = new JTextArea();
        if (isJustificationRequired()) {
            // The listener is attached before setText, so setting the placeholder already runs the
            // check, which fails and keeps Submit disabled.
            diagnosticJustification.getDocument().addDocumentListener(new SubmissionButtonUpdater());
            diagnosticJustification.setRows(6);
            diagnosticJustification.setText(JUSTIFICATIONTEXT);
            diagnosticJustification.setForeground(Color.gray);
            diagnosticJustification.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                }

                @Override
                public void focusGained(FocusEvent e) {
                    // The placeholder is cleared only while the text still equals it, so typed
                    // text survives later focus changes. focusLost does nothing, so a box left
                    // empty stays empty; empty text also fails the check.
                    if (diagnosticJustification.getText().equals(JUSTIFICATIONTEXT)) {
                        diagnosticJustification.setText("");
                        diagnosticJustification.setForeground(Color.black);
                    }
                }
            });
        }
        return diagnosticJustification;
    }

    /**
     * Stacks four sections in a fixed order: consent, DD confirmation, joint-program question,
     * then problem list. A section that doesn't apply returns an empty box and takes no space.
     */
    public JScrollPane createErrorMessageComponent(ProposalPhase activeProposalPhase, Collection<Diagnostic> iDiagnostics,
        Iterable<StatusIssue> iOtherErrors, boolean isSubmissionWindowOpen,
        boolean isRestrictedModeUsed, String iCycle) {

        Box errorExplanationPanel = Box.createVerticalBox();
        errorExplanationPanel.setOpaque(true);
        // The opaque panel takes the default label background, so the rows blend with their
        // labels.
        errorExplanationPanel.setBackground((new JLabel()).getBackground());

        errorExplanationPanel.add(CollectSystemInformation());
        errorExplanationPanel.add(DDProposalMessage());
        errorExplanationPanel.add(JWSTJointProposalsProgramMessage());
        errorExplanationPanel.add(errorExplanationBox(iDiagnostics, isSubmissionWindowOpen, isRestrictedModeUsed, iCycle));

        JScrollPane jScrollPane = new JScrollPane(errorExplanationPanel);
        jScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // With horizontal scrolling off, only the vertical bar can appear when the content is
        // tall.
        jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        return jScrollPane;

    }

    /**
     * Returns an empty box unless justification is required. Rows are added in this order:
     * restricted mode, tool status issues, the diagnostics count, the closed submission window,
     * then the closing instruction.
     */
    private Component errorExplanationBox(Collection<Diagnostic> iDiagnostics, boolean isSubmissionWindowOpen,
        boolean isRestrictedModeUsed, String iCycle) {

        final Box errorExplanationBox = Box.createVerticalBox();
        final Set<StatusIssue> statusIssues = fSubmissionClient.getToolStatusIssues();

        if (isJustificationRequired()) {

            errorExplanationBox
                .add(this.createLeftJustifiedJLabel("Problems to explain or resolve before submission:", ERROR_FONT_SIZE, "", false));

            errorExplanationBox.add(Box.createVerticalStrut(4));

            if (isRestrictedModeUsed) {
                errorExplanationBox
                    .add(
                        this.createLeftJustifiedJLabel("Proposal is in restricted mode",
                            ERROR_FONT_SIZE, ALLOW_RESTRICTED_USED_TEXT, true));
            }

            // Each issue from getToolStatusIssues becomes its own bullet, with the long explanation
            // behind Details.
            for (StatusIssue issue : statusIssues) {
                errorExplanationBox.add(createLeftJustifiedJLabel(issue.shortExplanation(), ERROR_FONT_SIZE,
                    issue.longExplanation(), true));
            }

            // For three diagnostics the row reads "Your proposal has 3 errors and/or warnings.";
            // its Details text depends on the submission phase of the proposal.
            if (!iDiagnostics.isEmpty()) {
                errorExplanationBox.add(this.createLeftJustifiedJLabel(
                    "Your proposal has " + iDiagnostics.size() + " errors and/or warnings.",
                    ERROR_FONT_SIZE,
                    getDiagnosticExplanationHtml(iDiagnostics, fSubmissionClient.getSubmittableProposal().getSubmissionPhase()),
                    true));
            }

            // The cycle string is inserted as given; for example "4" yields "The submission window
            // for Cycle 4 has closed".
            if (!isSubmissionWindowOpen) {
                errorExplanationBox
                    .add(this.createLeftJustifiedJLabel("The submission window for Cycle "
                            + iCycle
                            + " has closed",
                        ERROR_FONT_SIZE, OUTSIDE_SUBMISSION_WINDOW, true));
            }

            errorExplanationBox.add(Box.createVerticalStrut(4));

            // A null font size keeps the label's default font, and the empty HTML string means no
            // Details button.
            errorExplanationBox.add(this.createLeftJustifiedJLabel(
                "Click cancel and correct the problems, or explain them here:", null, "", false));

        }
        return errorExplanationBox;

    }

    /**
     * Shown only while getIncludeSysInfo is null. Clicking either button writes the answer into
     * the submission data at once, even if the dialog is later cancelled.
     */
    private Component CollectSystemInformation() {
        Box dataCollectionBox = Box.createVerticalBox();

        if (fSubmissionClient.getSubmissionData().getIncludeSysInfo() == null) {
            Box bottomBox = Box.createHorizontalBox();

            dataCollectionBox.add(this
                .createLeftJustifiedJLabel("May BelsaVel collect information about your computer platform?", ERROR_FONT_SIZE,
                    DATA_COLLECTION_QUESTION, false));

            fCollectSystemInformationNo = new JRadioButton("No");
            fCollectSystemInformationYes = new JRadioButton("Yes");

            fCollectSystemInformationYes.setFont(new Font(fCollectSystemInformationYes.getFont().getName(), Font.PLAIN, 16));
            fCollectSystemInformationNo.setFont(new Font(fCollectSystemInformationNo.getFont().getName(), Font.PLAIN, 16));

            // The buttons share no ButtonGroup, so each listener clears the other to keep them
            // exclusive, then rechecks Submit.
            fCollectSystemInformationNo.addActionListener(o -> {
                fSubmissionClient.getSubmissionData().setIncludeSysInfo(false);
                fCollectSystemInformationYes.setSelected(false);
                checkIfTextAreaHasData();
            });

            fCollectSystemInformationYes.addActionListener(o -> {
                fSubmissionClient.getSubmissionData().setIncludeSysInfo(true);
                fCollectSystemInformationNo.setSelected(false);
                checkIfTextAreaHasData();
            });

            // The strut indents the answer buttons 40 pixels under the question, and the trailing
            // glue keeps them to the left.
            bottomBox.add(Box.createHorizontalStrut(40));
            bottomBox.add(fCollectSystemInformationYes);
            bottomBox.add(fCollectSystemInformationNo);
            bottomBox.add(Box.createHorizontalGlue());

            dataCollectionBox.add(bottomBox);
        }

        return dataCollectionBox;
    }

    /**
     * Asks three bulleted questions without Details links, followed by two long answer buttons.
     * Either answer satisfies the enablement check.
     */
    private Component JWSTJointProposalsProgramMessage() {
        Box errorExplanationBox = Box.createVerticalBox();
        if (fSubmissionClient.isPhaseOne() && fSubmissionClient.getSubmittableProposal().getMissionType().equals("JWST")) {
            // Unlike the other prompts, this inner box is vertical, so the two long answers stack
            // one under the other.
            Box bottomBox = Box.createVerticalBox();
            errorExplanationBox.add(createLeftJustifiedJLabel("Does your proposal include:", ERROR_FONT_SIZE, "", false));
            errorExplanationBox.add(Box.createVerticalStrut(4));
            errorExplanationBox
                .add(createLeftJustifiedJLabel("A custom time allocation?", ERROR_FONT_SIZE, "",
                    true));
            errorExplanationBox.add(createLeftJustifiedJLabel("Time in future cycles?", ERROR_FONT_SIZE, "",
                true));
            errorExplanationBox
                .add(createLeftJustifiedJLabel("Partner observatory time via the JWST Joint Proposals Program?", ERROR_FONT_SIZE, "",
                    true));
            fJWSTJointProposalsProgramYes = new JRadioButton("Yes and I have filled out the corresponding fields on the APT Proposal Information form.");
            fJWSTJointProposalsProgramNo = new JRadioButton("No my proposal does not have any of those requests.");

            // The recheck runs before the other button is cleared, but it passes either way
            // because the clicked button is already selected.
            fJWSTJointProposalsProgramNo.addActionListener(o -> {
                checkIfTextAreaHasData();
                fJWSTJointProposalsProgramYes.setSelected(false);
            });
            fJWSTJointProposalsProgramYes.addActionListener(o -> {
                checkIfTextAreaHasData();
                fJWSTJointProposalsProgramNo.setSelected(false);
            });

            fJWSTJointProposalsProgramYes.setFont(new Font(fJWSTJointProposalsProgramYes.getFont().getName(), Font.PLAIN, 16));
            fJWSTJointProposalsProgramNo.setFont(new Font(fJWSTJointProposalsProgramNo.getFont().getName(), Font.PLAIN, 16));

            bottomBox.add(Box.createHorizontalStrut(40));
            bottomBox.add(fJWSTJointProposalsProgramYes);
            bottomBox.add(fJWSTJointProposalsProgramNo);
            bottomBox.add(Box.createHorizontalGlue());

            errorExplanationBox.add(bottomBox);
            // Two blank rows add vertical space below the answers before the problem list.
            errorExplanationBox.add(createLeftJustifiedJLabel(" ", ERROR_FONT_SIZE, "", false));
            errorExplanationBox.add(createLeftJustifiedJLabel(" ", ERROR_FONT_SIZE, "", false));
        }
        return errorExplanationBox;

    }

    /**
     * Adds the DD question, with its full explanation behind Details, and a single Yes checkbox
     * that must be ticked before Submit is enabled.
     */
    private Component DDProposalMessage() {

        Box errorExplanationBox = Box.createVerticalBox();

        if (isDDTProposal()) {
            errorExplanationBox
                .add(
                    createLeftJustifiedJLabel(
                        "This is a JWST DD Proposal. "
                            + "Have you justified your scheduling requirements in your PDF attachment?",
                        ERROR_FONT_SIZE, DD_SPECIAL_REQUIREMENTS_MESSAGE, false));

            Box bottomBox = Box.createHorizontalBox();
            fDDSpecialRequirements = new JCheckBox("Yes");
            // Item events fire on both checking and unchecking, so clearing the box disables
            // Submit again.
            fDDSpecialRequirements.addItemListener(
                (ItemEvent e) -> checkIfTextAreaHasData());
            fDDSpecialRequirements.setFont(new Font(fDDSpecialRequirements.getFont().getName(), Font.PLAIN, 16));

            bottomBox.add(Box.createHorizontalStrut(40));
            bottomBox.add(fDDSpecialRequirements);
            bottomBox.add(Box.createHorizontalGlue());
            errorExplanationBox.add(bottomBox);
        }
        return errorExplanationBox;
    }

    /**
     * All three must hold: phase one, a matching mission type, and a proposal type of exactly
     * "DD". Writing "DD".equals lets a null proposal type simply give false.
     */
    private boolean isDDTProposal() {
        final String proposalType = fSubmissionClient.getSubmittableProposal().getProposalType();
        return (fSubmissionClient.isPhaseOne() && fSubmissionClient.getSubmittableProposal().getMissionType().equals("JWST")
            && "DD".equals(proposalType));
    }

    /**
     * Chooses its guidance by approval of the submission phase. An unapproved phase gets the
     * bug-list guidance; an approved one gets the program-coordinator guidance. The same heading
     * and diagnostic summary follow in both cases.
     */
    private static String getDiagnosticExplanationHtml(final Collection<Diagnostic> iDiagnostics, final ProposalPhase
        iSubmissionPhase) {
        final boolean phase1Submission = !(iSubmissionPhase.isApproved());

        final StringBuilder html = new StringBuilder();

        if (phase1Submission) {
            html.append(
                "There are remaining errors and/or warnings for your proposal (which are summarized below). These should be resolved before submission. If you "
                    +
                    "cannot resolve the problems, or you believe they are incorrect, please refer to the APT Bug List (available under the Help menu) "
                    +
                    "for known problems. If you do not see your problem on the list, contact help@support.example. " +
                    "<br><br> If you do indeed have a false error, include comments about these problems in the white " +
                    "space provided (referencing the bug list or the person who confirmed that it was okay to proceed with submission) then submit your " +
                    "proposal.");
        } else {
            html.append(
                "There are remaining errors and/or warnings for your proposal (which are summarized below). These should be resolved before submission. If you "
                    +
                    "cannot resolve the problems, or you believe they are incorrect, contact your Program Coordinator (PC).<br><br> After review " +
                    "by your PC, s/he may ask you to submit with the error/warnings. In this case, include comments about these problems and why they " +
                    "cannot be resolved in the white space provided, then submit your proposal.<br>");
        }

        html.append("<br><b>Diagnostics currently on your proposal</b><br><hr>");
        // The summary is requested in HTML form, matching the text/html editor pane that shows it.
        html.append(DiagnosticSummary.getTextReportSummary(DiagnosticSummary.ReportFormat.HTML, iDiagnostics, null, false, false));
        return html.toString();
    }

    /**
     * Builds one left-aligned row. An optional " • " prefix marks a bullet, and the label keeps
     * its default font when fontSize is null. The Details button is added only when messageHtml is
     * non-empty, so callers pass "" rather than null to omit it.
     */
    public JComponent createLeftJustifiedJLabel(String message, Float fontSize, String messageHtml, boolean hasBullet) {

        Box warningBox = Box.createHorizontalBox();

        JLabel warning = new JLabel((hasBullet ? " \u2022 " : "") + message);
        warningBox.add(warning);

        if (fontSize != null) {
            warning.setFont(warning.getFont().deriveFont(fontSize));
        }

        if (!messageHtml.isEmpty()) {
            warningBox.add(createErrorDetailsPopupButton(message, messageHtml));
        }
        // The glue takes up the remaining width, keeping the label and Details button at the left
        // edge.
        warningBox.add(Box.createHorizontalGlue());
        warningBox.setOpaque(true);
        warningBox.setBorder(BorderFactory.createEmptyBorder(0, 0, SPACING_BETWEEN_PROBLEMS, 0));
        return warningBox;
    }

    /**
     * The HTML pane is built once per button. Each click opens a new child dialog titled with the
     * short message and wraps that same pane in a fresh scroll pane.
     */
    public JButton createErrorDetailsPopupButton(String iShortMessage, String messageHtml) {
        final JEditorPane lDiagnosticMessage = new JEditorPane("text/html", messageHtml) {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                // pack sizes the popup from this preferred viewport size of 400 by 300 pixels.
                return new Dimension(400, 300);
            }
        };

        lDiagnosticMessage.setEditable(false);
        lDiagnosticMessage.setDisabledTextColor(Color.BLACK);
        // Caret position 0 makes the pane open scrolled to the top of the HTML.
        lDiagnosticMessage.setCaretPosition(0);
        final int pad = 12;
        lDiagnosticMessage.setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, 6));

        JButton analyticButton = AnalyticsAction.addAnalytics(new JButton(new AbstractAction("Details...") {
            @Override
            public void actionPerformed(ActionEvent ae) {
                TinaDialog displayDialog = new TinaDialog(SubmissionDiagnosticJustificationDialog.this
                    , iShortMessage);
                JScrollPane scrollPane = new JScrollPane(lDiagnosticMessage);
                scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                displayDialog.add(scrollPane);
                displayDialog.setSize(new Dimension(400, 300));
                displayDialog.pack();
                displayDialog.setVisible(true);

            }
        }), Category.SUBMISSION);

        // The button is styled as a link: a smaller blue font, a one-pixel blue bottom border as
        // underline, and a hand cursor.
        analyticButton.setFont(analyticButton.getFont().deriveFont(13f));

        analyticButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        analyticButton.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLUE));
        analyticButton.setForeground(Color.BLUE);
        return analyticButton;
    }

    /**
     * Returns whether the user has to explain the problems found before
     * submitting
     */
    private boolean isJustificationRequired() {
        final Set<StatusIssue> statusIssues = fSubmissionClient.getToolStatusIssues();
        // Any of three conditions requires a written explanation: diagnostics with errors,
        // outdated tools, or restricted mode in use. getToolStatusIssues is queried afresh on each
        // call.
        return fSubmissionClient.getSubmissionData().hasErrors()
            || !statusIssues.isEmpty()
            || fSubmissionClient.allowsRestrictedUsed();
    }

    public Box createButtonPanel() {
        // The leading glue pushes Cancel and Submit to the right edge, in that order.
        Box p = Box.createHorizontalBox();

        fSubmitButton = AnalyticsAction.addAnalytics(new JButton("Submit"), Category.SUBMISSION);
        // Starts disabled. Only checkIfTextAreaHasData re-enables it, once every shown prompt is
        // satisfied; the constructor runs it once after building the prompts.
        fSubmitButton.setEnabled(false);
        fSubmitButton.addActionListener(this);

        fCancelButton = AnalyticsAction.addAnalytics(new JButton("Cancel"), Category.SUBMISSION);
        fCancelButton.addActionListener(this);

        p.add(Box.createHorizontalGlue());
        p.add(fCancelButton);
        p.add(fSubmitButton);

        return p;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is hidden for both buttons. Cancel also disposes it, while Submit only hides
        // it, so its components stay in place for the getters.
        this.setVisible(false);
        if (e.getSource() == fCancelButton) {
            fOption = CANCEL_OPTION;
            this.dispose();
        } else {
            fOption = SUBMIT_OPTION;
        }
    }

    /**
     * Returns SUBMIT_OPTION only after the Submit button has fired; otherwise CANCEL_OPTION.
     */
    public int getOption() {
        return fOption;
    }

    /**
     * Does nothing when no explanation box exists. An empty string puts back the placeholder; any
     * other text is shown in black as real input.
     */
    public void setJustificationText(String text) {
        if (fDiagnosticJustification != null) {
            if ("".equals(text)) {
                fDiagnosticJustification.setText(JUSTIFICATIONTEXT);
            } else {
                fDiagnosticJustification.setText(text);
                fDiagnosticJustification.setForeground(Color.black);
            }
            checkIfTextAreaHasData();
        }
    }

    public void setDDSpecialRequirementValue(String selected) {
        // Takes the strings produced by getDDSpecialRequirementValue: "true" checks the box and any
        // other non-empty value clears it. An empty value, or a dialog with no DD prompt, leaves it
        // untouched.
        if (!selected.isEmpty() && fDDSpecialRequirements != null) {
            fDDSpecialRequirements.setSelected(Boolean.parseBoolean(selected));
            checkIfTextAreaHasData();
        }
    }

    /**
     * "Yes" selects the Yes button and any other non-empty string selects No. Calling setSelected
     * fires no action event, so the explicit recheck is needed to update Submit.
     */
    public void setJWSTJointProposalsProgram(String selected) {
        if (!selected.isEmpty()) {
            if (selected.equals("Yes")) {
                fJWSTJointProposalsProgramYes.setSelected(true);
            } else {
                fJWSTJointProposalsProgramNo.setSelected(true);
            }
            checkIfTextAreaHasData();
        }
    }

    /**
     * Returns the raw text, which may still be the placeholder if the box was never edited.
     */
    public String getJustificationText() {
        return fDiagnosticJustification == null ? "" : fDiagnosticJustification.getText();
    }

    public String getDDSpecialRequirementValue() {
        // Returns "" when no DD prompt was built, otherwise "true" or "false".
        return fDDSpecialRequirements == null ? "" : String.valueOf(fDDSpecialRequirements.isSelected());
    }

    /**
     * Returns "" when neither button is selected, otherwise "Yes" or "No", which are the strings
     * setJWSTJointProposalsProgram accepts.
     */
    public String getJWSTJointProposalsProgram() {
        if (!fJWSTJointProposalsProgramYes.isSelected() && !fJWSTJointProposalsProgramNo.isSelected()) {
            return "";
        } else {
            return fJWSTJointProposalsProgramYes.isSelected() ? "Yes" : "No";
        }
    }

    /**
     * Every listener and setter funnels through here; the null check covers any call made before
     * the button panel exists.
     */
    protected void checkIfTextAreaHasData() {
        if (fSubmitButton == null) {
            return;
        }
        fSubmitButton.setEnabled(shouldEnableSubmissionButton());
    }

    /**
     * Four conditions joined by AND, one per prompt, where a null field means the prompt was not
     * shown. For example, a DD proposal with no errors and a recorded consent answer depends only
     * on the checkbox: ticking it enables Submit, and unticking disables it.
     */
    private boolean shouldEnableSubmissionButton() {
        return (fDiagnosticJustification == null || (!fDiagnosticJustification.getText().isEmpty()
            && !JUSTIFICATIONTEXT
            .equals(fDiagnosticJustification.getText()))) &&
            (fDDSpecialRequirements == null || fDDSpecialRequirements.isSelected()) &&
            (fJWSTJointProposalsProgramYes == null || fJWSTJointProposalsProgramNo == null || fJWSTJointProposalsProgramYes
                .isSelected() || fJWSTJointProposalsProgramNo.isSelected()) &&
            (fCollectSystemInformationYes == null || fCollectSystemInformationNo == null || fCollectSystemInformationYes
                .isSelected() || fCollectSystemInformationNo.isSelected());
    }

    /**
     * Only prints a line; it builds no dialog.
     */
    public static void main(String[] args) {
        System.out.println("Running SubmissionDialog Main Method");
    }

    /**
     * Rechecks Submit on every insertion, removal or attribute change in the explanation box's
     * document, so each keystroke updates the button.
     */
    private final class SubmissionButtonUpdater implements DocumentListener {
        @Override
        public void removeUpdate(DocumentEvent e) {
            checkIfTextAreaHasData();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            checkIfTextAreaHasData();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            checkIfTextAreaHasData();
        }

    }
}
