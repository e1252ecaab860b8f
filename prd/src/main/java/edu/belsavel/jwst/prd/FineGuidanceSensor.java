/*
 * Loads fgs_data elements into small records keyed by fgs_id and answers guide-star magnitude
 * limits for a detector. For an id with no record, each brightest limit falls back to the largest
 * value over all detectors and each faintest limit to the smallest. The resulting range therefore
 * lies inside every stored detector's range.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.util.XmlReadSupport;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.ToDoubleFunction;
import java.util.stream.IntStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FineGuidanceSensor extends XmlReadSupport {
    private final Map<Integer, FgsData> fFgsData = new HashMap<>();

    public FineGuidanceSensor(Element parent) {
        NodeList fgsElements = parent.getElementsByTagName("fgs_data");
        IntStream.range(0, fgsElements.getLength())
                .mapToObj(fgsElements::item)
                .map(Element.class::cast)
                .map(this::toFgsData)
                .forEach(data -> fFgsData.put(data.fgsId, data));
    }

    private FgsData toFgsData(Element fgsData) {
        return new FgsData(getIntValue(fgsData, "fgs_id"),
                getDoubleValue(fgsData, "gs_fixed_brightest_mag"),
                getDoubleValue(fgsData, "gs_fixed_faintest_mag"),
                getDoubleValue(fgsData, "gs_moving_brightest_mag"),
                getDoubleValue(fgsData, "gs_moving_faintest_mag"));
    }

    public double getGSFixedBrightestMag(Integer fgsDetector) {
        // getOrDefault evaluates its default first, so the max search runs on every call, even for
        // a known id. With no fgs_data at all, the Optional.get in findFgsDataMax throws
        // NoSuchElementException. Example: with bright limits 12.0 and 12.5 and an unknown id 3,
        // the result is 12.5.
        return fFgsData.getOrDefault(fgsDetector, findFgsDataMax(FgsData::gsFixedBrightestMag)).gsFixedBrightestMag();
    }

    public double getGSFixedFaintestMag(Integer fgsDetector) {
        return fFgsData.getOrDefault(fgsDetector, findFgsDataMin(FgsData::gsFixedFaintestMag)).gsFixedFaintestMag();
    }

    public double getGSMovingBrightestMag(Integer fgsDetector) {
        return fFgsData.getOrDefault(fgsDetector, findFgsDataMax(FgsData::gsMovingBrightestMag)).gsMovingBrightestMag();
    }

    public double getGSMovingFaintestMag(Integer fgsDetector) {
        return fFgsData.getOrDefault(fgsDetector, findFgsDataMin(FgsData::gsMovingFaintestMag)).gsMovingFaintestMag();
    }

    private FgsData findFgsDataMax(ToDoubleFunction<FgsData> valueFunction) {
        return fFgsData.values().stream().max(Comparator.comparingDouble(valueFunction)).get();
    }

    private FgsData findFgsDataMin(ToDoubleFunction<FgsData> valueFunction) {
        return fFgsData.values().stream().min(Comparator.comparingDouble(valueFunction)).get();
    }

    private record FgsData(int fgsId, double gsFixedBrightestMag, double gsFixedFaintestMag,
                           double gsMovingBrightestMag, double gsMovingFaintestMag){}
}
