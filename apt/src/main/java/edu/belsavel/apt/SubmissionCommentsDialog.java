/*
 * Collects the free-text comments for one submission in a modal window. Each button calls close,
 * which records the answer in fOption and hides the window. The caller's setVisible(true) returns
 * once the window is hidden, and the caller then reads getOption and getSubmissionComments.
 * setSubmissionComments can prefill the text before showing.
 */
package edu.belsavel.apt;

import edu.belsavel.tina.view.TinaDialog;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Asks for the comments sent with a submission. Modal; getOption is 0 for OK and 1 for cancel,
 * which is also the answer when the window is closed.
 */
public class SubmissionCommentsDialog extends TinaDialog {
    public static final int OK_OPTION = 0;

    public static final int CANCEL_OPTION = 1;

    /**
     * Nothing resets this between showings, so a reused dialog keeps the last button's answer
     * until a button is pressed again.
     */
    private int fOption = CANCEL_OPTION;

    /**
     * Eight rows by fifty columns give the text area its preferred size, which pack uses for the
     * window size.
     */
    private final JTextArea fComments = new JTextArea(8, 50);

    public SubmissionCommentsDialog(Window aOwner, String aTitle) {
        super(aOwner, aTitle);
        // Blocks input to every other window of the application while shown.
        setModalityType(ModalityType.APPLICATION_MODAL);
        JLabel prompt = new JLabel("<html>Please give comments or feedback for this submission:</html>");
        prompt.setBorder(new EmptyBorder(10, 10, 10, 10));
        add(prompt, BorderLayout.NORTH);
        // Wrapping at word boundaries means long lines never need horizontal scrolling.
        fComments.setLineWrap(true);
        fComments.setWrapStyleWord(true);
        add(new JScrollPane(fComments), BorderLayout.CENTER);

        JButton ok = new JButton("OK");
        ok.addActionListener(e -> close(OK_OPTION));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> close(CANCEL_OPTION));
        Box buttons = Box.createHorizontalBox();
        // The glue takes the spare width, so the two buttons sit at the right edge.
        buttons.add(Box.createHorizontalGlue());
        buttons.add(cancel);
        buttons.add(ok);
        add(buttons, BorderLayout.SOUTH);
        // Runs after every component is added so the size fits them; centring on the owner comes
        // after because it needs that size.
        pack();
        setLocationRelativeTo(aOwner);
    }

    private void close(int aOption) {
        fOption = aOption;
        // Hides without disposing, so the typed text stays readable after control returns to the
        // caller.
        setVisible(false);
    }

    public int getOption() {
        return fOption;
    }

    public String getSubmissionComments() {
        return fComments.getText();
    }

    public void setSubmissionComments(String aComments) {
        fComments.setText(aComments);
    }
}
