package edu.belsavel.jwst.prd;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Detector data modes, from datamodeXML/Datamode.xml: every {@code <datamode mode="n"
 * num_frames="" frame_divisor="" group_gap="" num_resets1="" num_resets2=""/>} element (integers).
 */
public class DataModePrd {

    private final Map<Integer, DataMode> fDataModes = new HashMap<>();

    public DataModePrd(Element root) {
        NodeList modes = root.getElementsByTagName("datamode");
        for (int i = 0; i < modes.getLength(); i++) {
            DataMode mode = new DataMode((Element) modes.item(i));
            fDataModes.put(mode.fMode, mode);
        }
    }

    /**
     * @throws IllegalArgumentException for a mode the table does not hold
     */
    public DataMode getDataMode(int mode) {
        DataMode dataMode = fDataModes.get(mode);
        if (dataMode == null) {
            throw new IllegalArgumentException("Unknown data mode " + mode);
        }
        return dataMode;
    }

    public static class DataMode {
        private final int fMode;
        private final int fNumFrames;
        private final int fFrameDivisor;
        private final int fGroupGap;
        private final int fNumResets1;
        private final int fNumResets2;

        private DataMode(Element element) {
            fMode = Integer.parseInt(element.getAttribute("mode"));
            fNumFrames = Integer.parseInt(element.getAttribute("num_frames"));
            fFrameDivisor = Integer.parseInt(element.getAttribute("frame_divisor"));
            fGroupGap = Integer.parseInt(element.getAttribute("group_gap"));
            fNumResets1 = Integer.parseInt(element.getAttribute("num_resets1"));
            fNumResets2 = Integer.parseInt(element.getAttribute("num_resets2"));
        }

        public int getNumFrames() {
            return fNumFrames;
        }

        public int getFrameDivisor() {
            return fFrameDivisor;
        }

        public int getGroupGap() {
            return fGroupGap;
        }

        public int getNumResets1() {
            return fNumResets1;
        }

        public int getNumResets2() {
            return fNumResets2;
        }
    }
}
