package com.milara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend replacement once for the test run and waits for Volley's answers. */
public final class TestSupport {

    private static BackendServer server;

    private TestSupport() {
    }

    public static synchronized BackendServer startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("milara.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
