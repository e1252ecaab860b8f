/*
 * STAND-IN, not the real service: the MSA PRD hosting location (apt.prd.msa.url, see StandInServer).
 * It serves the files of the folder it is given, one sub-folder per PRD version.
 */
package edu.belsavel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Answers {@code GET /msa/<file>} and {@code GET /msa/<version>/<file>} with that file under
 * {@code <folder>/msa/}, for example {@code mpt_operability_version} (the latest version) or
 * {@code 2/jwst_nirspec_msaoper_0001.json}; status 404 when there is no such file.
 */
final class MsaFilesHandler implements HttpHandler {

  private final Path root;

  MsaFilesHandler(Path folder) {
    this.root = folder.resolve("msa").toAbsolutePath().normalize();
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    Path file = root.resolve(exchange.getRequestURI().getPath().replaceFirst("^/msa/?", "")).normalize();
    try (exchange) {
      if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
        exchange.sendResponseHeaders(404, -1);
        return;
      }
      exchange.sendResponseHeaders(200, Files.size(file));
      Files.copy(file, exchange.getResponseBody());
    }
  }
}
