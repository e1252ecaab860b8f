/*
 * A catalog source with an id, a position, and photometric and wavelength data.
 */
package edu.belsavel.libmpt.catalogs;

import edu.belsavel.util.coords.Coords;

import java.util.List;

public interface Source extends Comparable<Source> {
    int getId();
    Coords position();
    String getName();

    MsaCoords getCoords();
    long getWeight();
    boolean isReferenceStar();
    Double getStellarity();

    List<MsaWavelengthPoint> getWavelengthStartPoints();
    List<MsaWavelengthPoint> getWavelengthEndPoints();

    /**
     * By default no range is known for any id, so both range lookups return null.
     */
    default Double getWavelengthRangeStart(String id) {
        return null;
    }

    default Double getWavelengthRangeEnd(String id) {
        return null;
    }

    /**
     * Sources sort by ascending id, so two different sources with the same id compare as equal.
     */
    default int compareTo(Source other) {
        return Integer.compare(this.getId(), other.getId());
    }
}
