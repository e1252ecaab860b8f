/*
 * Reuses the name-keyed loader but empties the text of every ReadoutPattern element under each
 * subarray element before the superclass's element list is returned.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.utilities.compatibility.Project;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FgsSubarrayLoader extends FgsNisSubarrayLoader {

    FgsSubarrayLoader(Element parent, Project project) {
        super(parent, project);
        Cosi.completeInitialization(this, FgsSubarrayLoader.class);
    }

    @Override
    protected List<Element> loadSubarrayElements(Element parent) {
        return super.loadSubarrayElements(parent)
                .stream()
                .map(node -> {
                    // Clear the readout pattern of every subarray
                    NodeList readoutNodes = node.getElementsByTagName("ReadoutPattern");
                    IntStream.range(0, readoutNodes.getLength())
                            .mapToObj(readoutNodes::item)
                            .forEach(readout -> readout.setTextContent(null));
                    return node;
                })
                .collect(Collectors.toList());
    }
}
