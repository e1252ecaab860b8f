package edu.belsavel.apt.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class Tuple2Test {
    @Test
    void zipPairsNeighboursAndStopsAtTheShorterStream() {
        List<String> abc = List.of("a", "b", "c");
        assertEquals("[(a, b), (b, c)]", Tuple2.zip(abc.stream(), abc.stream().skip(1)).collect(Collectors.toList()).toString());
        assertEquals(0, Tuple2.zip(Stream.of("a"), Stream.of("a").skip(1)).count());
    }
}
