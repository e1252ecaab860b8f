package edu.belsavel.libmpt.model;

import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterOffset;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

/**
 * Slitlet shapes: a column of shutters around the source's shutter, given by spatial offsets.
 * A nod pattern of n nods takes the first n of the shape's offsets in the order 0, +1, -1, +2, ...,
 * so it always holds the zero offset and keeps the source inside the slitlet.
 */
public enum NirSpecSlitlet implements MsaSlitlet {
    SINGLE_SHUTTER(0),
    THREE_SHUTTER(-1, 0, 1);

    private final List<ShutterOffset> fShutters;

    NirSpecSlitlet(int... spatialOffsets) {
        fShutters = Arrays.stream(spatialOffsets).mapToObj(s -> (ShutterOffset) new NirSpecShutterOffset(0, s)).toList();
    }

    @Override
    public List<MsaSlitlet> nodPatterns() {
        return IntStream.rangeClosed(1, fShutters.size()).mapToObj(this::getNodPattern).toList();
    }

    @Override
    public List<ShutterOffset> getShutters() {
        return fShutters;
    }

    /**
     * @param numberOfNods the number of nods, clamped to 1..the number of shutters
     */
    @Override
    public MsaSlitlet getNodPattern(Integer numberOfNods) {
        int nods = Math.max(1, Math.min(numberOfNods, fShutters.size()));
        List<ShutterOffset> offsets = IntStream.range(0, nods)
                .mapToObj(i -> (ShutterOffset) new NirSpecShutterOffset(0, i % 2 == 0 ? -i / 2 : (i + 1) / 2)).toList();
        return new NodPattern(name() + " " + nods + " nods", offsets);
    }

    /**
     * The shutter offsets of the exposures of one nod pattern.
     */
    public record NodPattern(String name, List<ShutterOffset> getShutters) implements MsaSlitlet {

        @Override
        public List<MsaSlitlet> nodPatterns() {
            return List.of();
        }

        @Override
        public MsaSlitlet getNodPattern(Integer numberOfNods) {
            return this;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
