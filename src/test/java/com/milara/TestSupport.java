package com.milara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.milara.utils.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend replacement once for the test run, waits for Volley's answers, arranges data on the backend. */
public final class TestSupport {

    /**
     * One server for the whole JVM, shared by every test. Its port is chosen by the system.
     */
    private static BackendServer server;

    private TestSupport() {
    }

    /**
     * Synchronized so that concurrent first calls start only one server.
     */
    public static synchronized BackendServer startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        // Set on every call, not only the first, so that it undoes pointAtClosedPort.
        System.setProperty("milara.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Points the app at a loopback port where nothing listens, so each request fails at once; startBackend points it back. */
    public static void pointAtClosedPort() throws IOException {
        // Binds a free loopback port and releases it when the try block ends. The property then
        // names a port with no listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("milara.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /** Runs the main looper for a while, so that answers already under way are delivered. */
    public static void idleFor(long millis) {
        // waitFor gives up after 10 s, so a millis of 10000 or more fails the test instead of
        // idling.
        final long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    public static void waitFor(BooleanSupplier condition) {
        // When the condition already holds, the loop is skipped, but the final idle below still
        // runs once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            // Runs what is queued on the main looper. The 20 ms sleep gives Volley's network
            // threads time to post their answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle so that work posted by the step that met the condition also runs.
        // waitFor(() -> true) is therefore exactly one idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends JSON straight to the backend replacement (a GET when json is null) and returns the answer's "response". */
    public static JsonElement post(String path, String json) throws IOException {
        // milara.server must have been set by startBackend or pointAtClosedPort before this call.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("milara.server") + path).openConnection();
        if (json != null) {
            // Sending a body makes the request a POST. Without one, HttpURLConnection sends a GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test, naming the path and the body sent.
        assertEquals(path + " " + json, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // Returns null when the answer has no "response" member.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("response");
        }
    }

    /** A new user on the backend, signed in with a fresh Google id; returns its id. */
    public static int newUser() throws IOException {
        // nanoTime gives a Google id that has not been used earlier in this run, so the backend
        // makes a new user.
        return SignInSupport.serverUser("t-" + System.nanoTime()).get("userId").getAsInt();
    }

    /** The session a finished sign-in leaves in the app's preferences. */
    public static PreferenceManager signedIn(int userId, String name) {
        PreferenceManager prefs = SignInSupport.prefs();
        prefs.putInt("USER_ID", userId);
        prefs.putString("USER_NAME", name);
        // All three keys are set. MainActivity sends the user to LoginActivity when the login
        // state is missing.
        prefs.putString("USER_LOGINSTATE", "LOGINSTATE_REGISTERED");
        return prefs;
    }

    /** Puts the device at this place: the GPS provider's last known location. */
    public static LocationManager lastKnownLocation(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Location's time defaults to 0, so it is set to now.
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return manager;
    }
}
