/*
 * STAND-IN, not the real service. It stands in for the outside servers that the program talks to and
 * that cannot be had here: the MSA PRD hosting location and the proposal submission and ID services.
 * It runs the JDK's HTTP server on this machine's loopback address only and keeps its state in the
 * folder it is given.
 */
package edu.belsavel.stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;

/** Starts the stand-in server: {@code java edu.belsavel.stubs.StandInServer [port] [folder]}. */
public final class StandInServer {

  private StandInServer() {
  }

  /** Starts a server on the loopback address; port 0 picks a free port. */
  public static HttpServer start(int port, Path folder) throws IOException {
    var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/submission", new SubmissionHandler(folder));
    server.createContext("/msa", new MsaFilesHandler(folder));
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
    Path folder = Path.of(args.length > 1 ? args[1] : "stubs/data");
    var server = start(port, folder);
    System.out.println("Stand-in server on http://localhost:" + server.getAddress().getPort() + " serving " + folder.toAbsolutePath());
  }
}
