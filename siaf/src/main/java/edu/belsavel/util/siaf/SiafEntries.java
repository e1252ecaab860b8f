package edu.belsavel.util.siaf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SIAF apertures of one SiafPrd, each held once, so a name always gives the same entry.
 */
public class SiafEntries {

    private final Map<String, SiafEntry> fByName = new LinkedHashMap<>();
    private final List<String> fInstruments = new ArrayList<>();

    SiafEntries(List<SiafEntry> entries, List<String> instruments) {
        for (int i = 0; i < entries.size(); i++) {
            if (fByName.putIfAbsent(entries.get(i).AperName, entries.get(i)) == null) {
                fInstruments.add(instruments.get(i));
            }
        }
    }

    /**
     * @return the entry with exactly this aperture name, or null when there is none.
     */
    public SiafEntry getByName(String name) {
        return fByName.get(name);
    }

    /**
     * @return every aperture name, in file and document order.
     */
    public List<String> getNames() {
        return new ArrayList<>(fByName.keySet());
    }

    /**
     * @param instrument the instrument as its SIAF file names it ("NIRSpec" for NIRSpec_SIAF.xml),
     *                   compared ignoring case.
     * @return the aperture names of that instrument, in document order.
     */
    public List<String> getNamesByInstrument(String instrument) {
        final List<String> names = new ArrayList<>();
        int i = 0;
        for (String name : fByName.keySet()) {
            if (fInstruments.get(i++).equalsIgnoreCase(instrument)) {
                names.add(name);
            }
        }
        return names;
    }
}
