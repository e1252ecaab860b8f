package edu.belsavel.apt;

import edu.belsavel.CoSI.CosiBoolean;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Whether the submission server answers, at the address of APTSubmissionServer.URL_PROPERTY. It is
 * checked at once and then every few seconds; the state is a Cosi value, so the constraints that
 * read it follow it.
 */
public final class ConnectionManager {
    private static final CosiBoolean sOnLine = CosiBoolean.make(serverAnswers());

    static {
        ScheduledExecutorService checker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "Connection check");
            thread.setDaemon(true);
            return thread;
        });
        checker.scheduleWithFixedDelay(() -> {
            boolean onLine = serverAnswers();
            SwingUtilities.invokeLater(() -> sOnLine.set(onLine));
        }, 5, 5, TimeUnit.SECONDS);
    }

    private ConnectionManager() {
    }

    public static boolean isOnLine() {
        return sOnLine.get();
    }

    private static boolean serverAnswers() {
        URI uri = URI.create(System.getProperty(APTSubmissionServer.URL_PROPERTY, "http://localhost:8642"));
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 2000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
