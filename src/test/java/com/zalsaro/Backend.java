package com.zalsaro;

import android.os.Looper;

import com.zalsaro.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once per test JVM on a free port and points the app's base URL
 * setting at it; waits for the app's requests while the main looper runs.
 */
public class Backend {
    public static BackendServer server;

    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("zalsaro.base_url", server.getBaseUrl().replaceAll("/$", ""));
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
