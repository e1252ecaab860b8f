/*
 * STAND-IN, not the real service: the proposal submission server and the proposal ID service (see
 * StandInServer). It keeps IDs, counters and the received files under its folder; test submissions go
 * to a folder of their own.
 */
package edu.belsavel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Serves {@code /submission/} and its test side {@code /submission/test/}: {@code id?pi=&ip=} answers
 * the next proposal ID; {@code counters?id=&attempts=&successes=} answers "attempts successes";
 * a POST to {@code files?id=&name=&size=...} carries the files one after the other and is answered
 * with a receipt, or with status 400 and the reason.
 */
final class SubmissionHandler implements HttpHandler {

  private final Path folder;

  SubmissionHandler(Path folder) {
    this.folder = folder;
  }

  @Override
  public synchronized void handle(HttpExchange exchange) throws IOException {
    String request = exchange.getRequestURI().getPath().replaceFirst("^/submission/?", "");
    Path side = folder.resolve(request.startsWith("test/") ? "test-submission" : "submission");
    request = request.replaceFirst("^test/", "");
    Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
    String id = query.getOrDefault("id", List.of("")).get(0);
    byte[] body = exchange.getRequestBody().readAllBytes();
    Files.createDirectories(side);
    if (request.equals("id")) {
      Path next = side.resolve("next-id");
      int value = Files.exists(next) ? Integer.parseInt(Files.readString(next).trim()) : 1;
      Files.writeString(next, Integer.toString(value + 1));
      Files.writeString(side.resolve("ids"), value + " " + query.get("pi") + " " + query.get("ip") + "\n",
          StandardOpenOption.CREATE, StandardOpenOption.APPEND);
      reply(exchange, 200, Integer.toString(value));
    } else if (!id.matches("[A-Za-z0-9_-]*")) {
      reply(exchange, 400, "Malformed proposal ID " + id);
    } else if (request.equals("counters")) {
      int[] counters = id.isEmpty() ? new int[2] : counters(side.resolve(id));
      int attempts = Math.max(counters[0], Integer.parseInt(query.get("attempts").get(0)));
      int successes = Math.max(counters[1], Integer.parseInt(query.get("successes").get(0)));
      reply(exchange, 200, attempts + " " + successes);
    } else if (request.equals("files") && exchange.getRequestMethod().equals("POST")) {
      receive(exchange, side, id, query, body);
    } else {
      reply(exchange, 404, "Unknown request " + exchange.getRequestURI());
    }
  }

  /** Counts the attempt, checks and stores the files, counts the success and answers the receipt. */
  private void receive(HttpExchange exchange, Path side, String id, Map<String, List<String>> query, byte[] body)
      throws IOException {
    if (id.isEmpty()) {
      reply(exchange, 400, "No proposal ID given.");
      return;
    }
    Path proposal = side.resolve(id);
    int[] counters = counters(proposal);
    counters[0]++;
    Files.createDirectories(proposal);
    Files.writeString(proposal.resolve("counters"), counters[0] + " " + counters[1]);
    List<String> names = query.getOrDefault("name", List.of());
    List<String> sizes = query.getOrDefault("size", List.of());
    long total = sizes.stream().mapToLong(Long::parseLong).sum();
    if (names.isEmpty() || names.size() != sizes.size() || total != body.length) {
      reply(exchange, 400, "Received " + body.length + " bytes for " + names.size() + " files, expected " + total + ".");
      return;
    }
    for (String name : names) {
      if (!name.matches("[^/\\\\]+") || name.matches("\\.+")) {
        reply(exchange, 400, "Malformed file name " + name);
        return;
      }
    }
    Path attempt = Files.createDirectories(proposal.resolve(Integer.toString(counters[0])));
    StringBuilder receipt = new StringBuilder("Proposal " + id + ", submission " + counters[0] + ", received " + Instant.now());
    int offset = 0;
    for (int i = 0; i < names.size(); i++) {
      int size = Integer.parseInt(sizes.get(i));
      CRC32 crc = new CRC32();
      crc.update(body, offset, size);
      Files.write(attempt.resolve(names.get(i)), Arrays.copyOfRange(body, offset, offset + size));
      receipt.append('\n').append(names.get(i)).append(": ").append(size).append(" bytes, CRC-32 ")
          .append(String.format("%08x", crc.getValue()));
      offset += size;
    }
    counters[1]++;
    Files.writeString(proposal.resolve("counters"), counters[0] + " " + counters[1]);
    reply(exchange, 200, receipt.toString());
  }

  /** The stored {attempts, successes} of a proposal, zeros when it has none. */
  private static int[] counters(Path proposal) throws IOException {
    Path file = proposal.resolve("counters");
    if (!Files.exists(file)) {
      return new int[2];
    }
    String[] values = Files.readString(file).trim().split(" ");
    return new int[] {Integer.parseInt(values[0]), Integer.parseInt(values[1])};
  }

  private static Map<String, List<String>> parse(String rawQuery) {
    Map<String, List<String>> query = new HashMap<>();
    for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      String[] parts = pair.split("=", 2);
      query.computeIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
          .add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
    }
    return query;
  }

  private static void reply(HttpExchange exchange, int status, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
