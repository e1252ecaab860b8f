package edu.belsavel.utilities.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

class CsvRoundTripTest {
    @Test
    void writtenRecordsReadBackFieldByField() throws IOException {
        StringWriter text = new StringWriter();
        CSVWriter writer = new CSVWriter(new PrintWriter(text), false, ',');
        writer.put("Q1");
        writer.put("");
        writer.put("a,\"b\"");
        writer.nl();
        writer.put("2.5");
        writer.nl();
        writer.close();

        String[] lines = text.toString().split("\\R");
        CSVReader reader = new CSVReader(',');
        assertEquals(List.of("Q1", "", "a,\"b\""), reader.getFieldArrayFromLine(lines[0], 1));
        assertEquals(List.of("2.5"), reader.getFieldArrayFromLine(lines[1], 2));
    }
}
