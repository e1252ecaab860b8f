package edu.belsavel.apt;

import edu.belsavel.tina.model.ToolData;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The Submission tool's record of a proposal's submissions. Every value is kept in the data's own
 * tool data node, one child per value, so that it is saved with the proposal and read back with it.
 */
public abstract class SubmissionData {
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ToolData fToolData = new ToolData();

    /**
     * The sizes of the screens, e.g. "1920x1080, 1280x1024"; "none" without a display.
     */
    public static String getScreenSizes() {
        if (GraphicsEnvironment.isHeadless()) {
            return "none";
        }
        List<String> sizes = new ArrayList<>();
        for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            Rectangle bounds = device.getDefaultConfiguration().getBounds();
            sizes.add(bounds.width + "x" + bounds.height);
        }
        return String.join(", ", sizes);
    }

    public ToolData getToolData() {
        return fToolData;
    }

    /**
     * Binds this data to an existing node, e.g. one read from the proposal file.
     */
    public void setToolData(ToolData aToolData) {
        fToolData = aToolData;
    }

    /**
     * Forgets all submission state.
     */
    public void clear() {
        fToolData.clear();
    }

    private String get(String aName) {
        ToolData child = fToolData.getChild(aName);
        return child == null ? null : child.getText();
    }

    private String getOrEmpty(String aName) {
        String value = get(aName);
        return value == null ? "" : value;
    }

    private void set(String aName, Object aValue) {
        if (aValue == null) {
            fToolData.removeChild(aName);
            return;
        }
        ToolData child = fToolData.getChild(aName);
        if (child == null) {
            child = new ToolData();
            fToolData.addChild(aName, child);
        }
        child.setText(aValue.toString());
    }

    private int getInt(String aName) {
        String value = get(aName);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /**
     * The ID the ID service assigned; null when none is.
     */
    public String getAssignedID() {
        String value = get("AssignedID");
        return value == null || value.isEmpty() ? null : value;
    }

    public void setAssignedID(String aID) {
        set("AssignedID", aID);
    }

    public String getSubmissionLog() {
        return getOrEmpty("SubmissionLog");
    }

    public void appendSubmissionLogEntry(String aEntry) {
        set("SubmissionLog", getSubmissionLog() + aEntry + "\n");
    }

    /**
     * Starts the log block of a new submission attempt and counts the attempt.
     */
    public void newSubmissionLogBlock() {
        setSubmissionCounter(getSubmissionCounter() + 1);
        String log = getSubmissionLog();
        set("SubmissionLog", log + (log.isEmpty() ? "" : "\n") + "--- Submission " + LocalDateTime.now().format(TIME_FORMAT) + " ---\n");
    }

    /**
     * Never null.
     */
    public String getNotificationAddress() {
        return getOrEmpty("NotificationAddress");
    }

    public void setNotificationAddress(String aAddress) {
        set("NotificationAddress", aAddress);
    }

    public String getSubmissionComments() {
        return getOrEmpty("SubmissionComments");
    }

    public void setSubmissionComments(String aComments) {
        set("SubmissionComments", aComments);
    }

    /**
     * True while no comments are given.
     */
    public boolean submissionCommentsNeedUpdate() {
        return getSubmissionComments().isBlank();
    }

    /**
     * The number of submission attempts.
     */
    public int getSubmissionCounter() {
        return getInt("SubmissionCounter");
    }

    public void setSubmissionCounter(int aCount) {
        set("SubmissionCounter", aCount);
    }

    /**
     * The number of successful submissions; 0 before the first.
     */
    public int getSuccessCounter() {
        return getInt("SuccessCounter");
    }

    public void setSuccessCounter(int aCount) {
        set("SuccessCounter", aCount);
    }

    public void submissionWasSuccessful() {
        setSuccessCounter(getSuccessCounter() + 1);
    }

    /**
     * Adds this session to the usage profile: the time and the program's version, and the
     * platform data if the user agreed to its collection.
     */
    public void addUsageProfileElement() {
        String entry = LocalDateTime.now().format(TIME_FORMAT) + ", APT " + getOrEmpty("AptVersion");
        if (Boolean.TRUE.equals(getIncludeSysInfo())) {
            entry += ", " + System.getProperty("os.arch") + ", " + System.getProperty("os.name") + " " + System.getProperty("os.version")
                    + ", Java " + System.getProperty("java.version") + ", " + Runtime.getRuntime().maxMemory() / (1024 * 1024)
                    + " MB, screens " + getScreenSizes();
        }
        set("UsageProfile", getOrEmpty("UsageProfile") + entry + "\n");
    }

    public String getSubmissionCycle() {
        return get("SubmissionCycle");
    }

    public void setSubmissionCycle(String aCycle) {
        set("SubmissionCycle", aCycle);
    }

    public void setSubmissionMode(String aMode) {
        set("SubmissionMode", aMode);
    }

    public void setAptVersion(String aVersion) {
        set("AptVersion", aVersion);
    }

    public boolean hasErrors() {
        return Boolean.parseBoolean(get("HasErrors"));
    }

    public void setHasErrors(boolean aHasErrors) {
        set("HasErrors", aHasErrors);
    }

    /**
     * The diagnostics that were not allowed for submission, one per line.
     */
    public void setErrorText(String aText) {
        set("ErrorText", aText);
    }

    /**
     * "" when none is given.
     */
    public String getDiagnosticJustification() {
        return getOrEmpty("DiagnosticJustification");
    }

    public void setDiagnosticJustification(String aText) {
        set("DiagnosticJustification", aText);
    }

    /**
     * "", "Yes" or "No".
     */
    public String getJWSTJointProposalsProgramButtonValue() {
        return getOrEmpty("JWSTJointProposalsProgram");
    }

    public void setJWSTJointProposalsProgramButtonValue(String aValue) {
        set("JWSTJointProposalsProgram", aValue);
    }

    /**
     * "", "true" or "false".
     */
    public String getDDProposalButtonValue() {
        return getOrEmpty("DDProposal");
    }

    public void setDDProposalButtonValue(String aValue) {
        set("DDProposal", aValue);
    }

    /**
     * Whether the user agreed to the collection of platform data; null when never asked.
     */
    public Boolean getIncludeSysInfo() {
        String value = get("IncludeSysInfo");
        return value == null || value.isEmpty() ? null : Boolean.valueOf(value);
    }

    public void setIncludeSysInfo(Boolean aInclude) {
        set("IncludeSysInfo", aInclude);
    }
}
