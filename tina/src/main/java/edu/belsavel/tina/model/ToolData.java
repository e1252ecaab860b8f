package edu.belsavel.tina.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A node of the tool data tree that the document keeps in its file: a text value or named
 * children. Each child is written as an element of its name.
 */
public class ToolData {
    private final Map<String, ToolData> fChildren = new LinkedHashMap<>();
    private String fText;

    public ToolData getChild(String aName) {
        return fChildren.get(aName);
    }

    public void addChild(String aName, ToolData aChild) {
        fChildren.put(aName, aChild);
    }

    public void removeChild(String aName) {
        fChildren.remove(aName);
    }

    public Set<String> getChildNames() {
        return fChildren.keySet();
    }

    public String getText() {
        return fText;
    }

    public void setText(String aText) {
        fText = aText;
    }

    /**
     * Removes the text and all children.
     */
    public void clear() {
        fChildren.clear();
        fText = null;
    }

    public Element toElement(Document aDocument, String aName) {
        Element element = aDocument.createElement(aName);
        if (fText != null) {
            element.setTextContent(fText);
        }
        fChildren.forEach((name, child) -> element.appendChild(child.toElement(aDocument, name)));
        return element;
    }

    public static ToolData fromElement(Element aElement) {
        ToolData result = new ToolData();
        for (Node n = aElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                result.addChild(e.getTagName(), fromElement(e));
            }
        }
        if (result.fChildren.isEmpty()) {
            result.fText = aElement.getTextContent();
        }
        return result;
    }
}
