/*
 * Reads pairs of SubarrayName and UserSubarrayName from Subarrays elements into a map, then uses
 * it to turn internal subarray names into the names shown to users.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.util.XmlReadSupport;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JwstSubarrayMapper {

    private final Map<String, String> fSubarrayNameMap;

    JwstSubarrayMapper(Element parent) {
        fSubarrayNameMap = loadSubarrayNameMappings(parent);
        Cosi.completeInitialization(this, JwstSubarrayMapper.class);
    }

    String getUserFacingName(String subarrayName) {
        // A name with no entry comes back unchanged; for example, an unmapped "X" returns "X".
        return fSubarrayNameMap.getOrDefault(subarrayName, subarrayName);
    }

    private Map<String, String> loadSubarrayNameMappings(Element parent) {
        NodeList subarrayNodes = parent.getElementsByTagName("Subarrays");
        // Collectors.toMap throws IllegalStateException if two elements share a SubarrayName. If
        // getTextValue returns null for a value, toMap throws NullPointerException.
        return IntStream.range(0, subarrayNodes.getLength())
                .mapToObj(subarrayNodes::item)
                .map(Element.class::cast)
                .collect(Collectors.toMap(subarray -> XmlReadSupport.getTextValue(subarray, "SubarrayName"),
                        subarray -> XmlReadSupport.getTextValue(subarray, "UserSubarrayName")));
    }
}
