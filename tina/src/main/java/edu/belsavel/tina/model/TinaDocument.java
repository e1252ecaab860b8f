package edu.belsavel.tina.model;

import edu.belsavel.utilities.diagnostics.Diagnostic;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A document the tools work on, kept in an XML file. Beside its own content it holds the tools'
 * data: objects in memory by name, and the persisted tool data tree, written as the root's
 * "ToolData" element. Tools listen to its property changes by name.
 */
public abstract class TinaDocument {
    public static final String TOOL_DATA_PROPERTY = "Tool Data";

    private final PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);
    private final Map<String, Object> fToolData = new HashMap<>();
    private ToolData fToolToolData = new ToolData();
    private File fFile;
    private long fFileTime;

    public void addPropertyChangeListener(String aName, PropertyChangeListener aListener) {
        fChangeSupport.addPropertyChangeListener(aName, aListener);
    }

    public void removePropertyChangeListener(String aName, PropertyChangeListener aListener) {
        fChangeSupport.removePropertyChangeListener(aName, aListener);
    }

    protected void firePropertyChange(String aName, Object aOldValue, Object aNewValue) {
        fChangeSupport.firePropertyChange(aName, aOldValue, aNewValue);
    }

    public Object getToolData(String aName) {
        return fToolData.get(aName);
    }

    public void putToolData(String aName, Object aData) {
        fToolData.put(aName, aData);
    }

    /**
     * The root of the persisted tool data tree.
     */
    public ToolData getToolToolData() {
        return fToolToolData;
    }

    /**
     * The file the document was last read from or written to; null for a new document.
     */
    public File getFile() {
        return fFile;
    }

    /**
     * True when the file changed since the document last read or wrote it.
     */
    public boolean isChangedOnDisk() {
        return fFile != null && fFile.lastModified() != fFileTime;
    }

    /**
     * Replaces the content and the tool data with those in the file, then tells the listeners that
     * the tool data changed.
     */
    public void read(File aFile) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            root = factory.newDocumentBuilder().parse(aFile).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
        fToolToolData = new ToolData();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n instanceof Element e) && e.getTagName().equals("ToolData")) {
                fToolToolData = ToolData.fromElement(e);
            }
        }
        fToolData.clear();
        fFile = aFile;
        fFileTime = aFile.lastModified();
        readContent(root);
        firePropertyChange(TOOL_DATA_PROPERTY, null, fToolToolData);
    }

    /**
     * Writes the content and the tool data tree to the file, which becomes the document's file.
     */
    public void write(File aFile) throws IOException {
        try {
            Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = writeContent(xml);
            root.appendChild(fToolToolData.toElement(xml, "ToolData"));
            xml.appendChild(root);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(xml), new StreamResult(aFile));
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException(e.getMessage(), e);
        }
        fFile = aFile;
        fFileTime = aFile.lastModified();
    }

    /**
     * Reads the document's own content from the root element; the tool data tree is already read.
     */
    protected abstract void readContent(Element aRoot) throws IOException;

    /**
     * Returns a root element holding the document's own content.
     */
    protected abstract Element writeContent(Document aXml);

    public abstract Collection<Diagnostic> getDiagnosticsIncludingChildren();

    /**
     * Exports the document in the named format.
     */
    public abstract void executeExporter(String aExporterName);
}
