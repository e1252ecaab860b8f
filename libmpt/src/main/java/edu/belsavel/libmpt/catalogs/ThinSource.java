/*
 * A minimal Source that carries only an id and a position. Every other property returns a fixed
 * value: zero weight, zero stellarity, not a reference star, and null wavelength lists.
 */
package edu.belsavel.libmpt.catalogs;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.List;

public class ThinSource implements Source {
    private final int fId;
    private final Coords fCoords;

    /**
     * ra and dec are read as degrees here, while MsaCoords values are in arcseconds.
     */
    public ThinSource(int id, double ra, double dec) {
        fId = id;
        fCoords = new Coords(Angle.degrees(ra), Angle.degrees(dec));
    }

    public ThinSource(int id, Coords coords) {
        fId = id;
        fCoords = coords;
    }

    @Override
    public int getId()  { return fId; }

    @Override
    public Coords position() {
        return fCoords;
    }

    @Override
    public String getName() {
        // With no catalog name, the name is the coordinate string of the position.
        return fCoords.getCoordinateString();
    }

    @Override
    public MsaCoords getCoords() {
        // A new arcsecond MsaCoords is converted from the stored position on each call.
        return MsaCoords.fromCoords(fCoords);
    }

    @Override
    public long getWeight() {
        return 0L;
    }

    @Override
    public boolean isReferenceStar() { return false; }

    @Override
    public Double getStellarity() {
        return 0.0;
    }

    @Override
    public List<MsaWavelengthPoint> getWavelengthStartPoints() {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public List<MsaWavelengthPoint> getWavelengthEndPoints() {
        return null;
    }

    @Override
    public String toString() {
        // Prints the id and the position in degrees, for example "#5: (10.5, -2.0)".
        return String.format("#%s: (%s, %s)", getId(), fCoords.ra().inDegrees(), fCoords.dec().inDegrees());
    }
}
