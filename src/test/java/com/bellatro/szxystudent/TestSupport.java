package com.bellatro.szxystudent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import school.SchoolServer;

/** Test support: the school's stand-in on a port of this JVM's own, and waits on the main looper. */
public final class TestSupport {
    private static final String URL = "school.server.url";
    private static SchoolServer server;

    /** (Re)starts the stand-in with its data file's state; the app's ServerUrl points at it. */
    public static SchoolServer startServer() throws Exception {
        stopServer();
        if (System.getProperty(URL) == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty(URL, "http://127.0.0.1:" + s.getLocalPort());
            }
        }
        String url = System.getProperty(URL);
        server = SchoolServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until done answers true, for 10 s at the most. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }
}
