package edu.belsavel.tina.controller;

import edu.belsavel.tina.form.actions.RequestSaveAsAction;
import edu.belsavel.tina.model.TinaDocument;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The program's controller: it loads the tool plug-ins, opens, saves and reloads the current
 * document, and builds the main window with a tab for each tool, a menu for each tool's items and
 * a status line. A program supplies the kind of document it works on.
 */
public abstract class AbstractTinaController {
    private static final TinaPreferences sPreferences = new TinaPreferences();

    private final String fApplicationName;
    private final String fApplicationVersion;
    private final TinaContext fContext = new TinaContext();
    private final List<AbstractTinaToolController> fPlugIns = new ArrayList<>();
    private final JLabel fStatusLine = new JLabel(" ");

    protected AbstractTinaController(String aApplicationName, String aApplicationVersion) {
        fApplicationName = aApplicationName;
        fApplicationVersion = aApplicationVersion;
    }

    public static TinaPreferences getTinaPreferences() {
        return sPreferences;
    }

    /**
     * Returns a new, empty document of the kind this program works on.
     */
    protected abstract TinaDocument newDocument();

    /**
     * Loads a tool: it gets this controller and the context, and hears of document changes.
     */
    public void addPlugIn(AbstractTinaToolController aTool) {
        aTool.setTinaController(this, fContext);
        fPlugIns.add(aTool);
        fPlugIns.sort(Comparator.comparingInt(t -> t instanceof ToolOrderHint h ? h.getOrderHint() : Integer.MAX_VALUE));
        if (aTool instanceof TinaCurrentDocumentListener l) {
            fContext.addCurrentDocumentListener(l);
        }
    }

    public List<AbstractTinaToolController> getLoadedPlugIns() {
        return fPlugIns;
    }

    /**
     * Reads the file and makes it the current document.
     */
    public void openDocument(File aFile) throws IOException {
        TinaDocument document = newDocument();
        document.read(aFile);
        fContext.setCurrentDocument(document);
    }

    /**
     * Writes the current document to its file, or to one the user picks if it has none. Returns
     * whether it was written.
     */
    public boolean saveDocument() {
        TinaDocument document = fContext.getCurrentDocument();
        if (document == null) {
            return false;
        }
        if (document.getFile() == null) {
            return saveDocumentAs(document);
        }
        return write(document, document.getFile());
    }

    /**
     * Writes the document to a file the user picks. Returns whether it was written.
     */
    public boolean saveDocumentAs(TinaDocument aDocument) {
        JFileChooser chooser = new JFileChooser(aDocument.getFile());
        chooser.setSelectedFile(aDocument.getFile());
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        return write(aDocument, chooser.getSelectedFile());
    }

    private boolean write(TinaDocument aDocument, File aFile) {
        try {
            aDocument.write(aFile);
            return true;
        } catch (IOException e) {
            MessageLogger.getInstance().writeError(this, "Could not save " + aFile + ": " + e.getMessage(), true);
            return false;
        }
    }

    public void performAction(RequestSaveAsAction aAction) {
        saveDocumentAs(aAction.getDocument());
    }

    /**
     * Reads the current document again from its file, when aOnlyIfChanged is false or the file
     * changed on disk since it was last read or written. Returns "Continue" when the document is
     * the latest version, "Cancel" when it could not be read.
     */
    public String loadLatestVersionOfDocument(boolean aOnlyIfChanged) {
        TinaDocument document = fContext.getCurrentDocument();
        if ((document == null) || (document.getFile() == null) || (aOnlyIfChanged && !document.isChangedOnDisk())) {
            return "Continue";
        }
        try {
            document.read(document.getFile());
            return "Continue";
        } catch (IOException e) {
            MessageLogger.getInstance().writeError(this, "Could not read " + document.getFile() + ": " + e.getMessage(), true);
            return "Cancel";
        }
    }

    public String getApplicationVersion() {
        return fApplicationVersion;
    }

    /**
     * Shows the text on the window's status line; null clears it.
     */
    public void setStatusText(String aText) {
        fStatusLine.setText(aText == null ? " " : aText);
    }

    /**
     * Builds and shows the main window, then activates the tools.
     */
    public JFrame showWindow() {
        JFrame frame = new JFrame(fApplicationName + " " + fApplicationVersion);
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(menuItem("Open...", e -> open()));
        fileMenu.add(menuItem("Save", e -> saveDocument()));
        fileMenu.add(menuItem("Save As...", e -> {
            if (fContext.getCurrentDocument() != null) {
                saveDocumentAs(fContext.getCurrentDocument());
            }
        }));
        fileMenu.add(menuItem("Reload", e -> loadLatestVersionOfDocument(false)));
        fileMenu.add(menuItem("Exit", e -> System.exit(0)));
        menuBar.add(fileMenu);

        JTabbedPane tabs = new JTabbedPane();
        for (AbstractTinaToolController tool : fPlugIns) {
            tabs.addTab(tool.fToolShortName, tool.fToolIcon, tool.getNewView(0), tool.fToolTipText);
            if (tool.getToolMenus().length > 0) {
                JMenu toolMenu = new JMenu(tool.getToolName());
                for (JComponent item : tool.getToolMenus()) {
                    toolMenu.add(item);
                }
                menuBar.add(toolMenu);
            }
        }

        frame.setJMenuBar(menuBar);
        frame.add(tabs, BorderLayout.CENTER);
        frame.add(fStatusLine, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setSize(900, 750);
        frame.setVisible(true);
        for (AbstractTinaToolController tool : fPlugIns) {
            tool.activate();
        }
        return frame;
    }

    private void open() {
        JFileChooser chooser = new JFileChooser(new File("."));
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            try {
                openDocument(chooser.getSelectedFile());
            } catch (IOException e) {
                MessageLogger.getInstance().writeError(this, "Could not open " + chooser.getSelectedFile() + ": " + e.getMessage(), true);
            }
        }
    }

    private static JMenuItem menuItem(String aText, ActionListener aListener) {
        JMenuItem item = new JMenuItem(aText);
        item.addActionListener(aListener);
        return item;
    }
}
