package com.cybeto.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybeto.sdk.common.event.TrackingEvent;
import com.cybeto.sdk.common.util.SharedPreferencesHelper;
import com.cybeto.sdk.common.util.Utils;
import com.cybeto.sdk.example.ExampleApiClient;
import com.cybeto.sdk.example.ExampleConfigManager;
import com.cybeto.sdk.example.ExampleConfiguration;
import com.cybeto.sdk.stub.StandInBackend;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApiClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private HttpServer server;

    /** The last request's query, body and user agent. */
    private final Map<String, String> received = new HashMap<String, String>();

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves every path on 127.0.0.1 and makes it the backend override. */
    private void serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port; backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        // Every backend host the client asks for now resolves to this server.
        Utils.overrideBackendUrl(context, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private ExampleApiClient client() {
        return new ExampleApiClient(context, "key", "agent");
    }

    private static TrackingEvent event(String type, String libVersion, long p3, long p4) {
        TrackingEvent event = new TrackingEvent();
        event.setType(type);
        event.setLibVersion(libVersion);
        event.setP3(p3);
        event.setP4(p4);
        // One second in the past, so the offset sent for it is at most -1000 ms.
        event.setTimestamp(System.currentTimeMillis() - 1000);
        return event;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<String, String>();
        // Values stay form-encoded, e.g. a space arrives as +.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    @Test
    public void sendTrackingEventsPostsSignedRelativeEvents() throws Exception {
        serve(exchange -> {
            received.put("query", exchange.getRequestURI().getRawQuery());
            received.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            received.put("agent", exchange.getRequestHeaders().getFirst("User-Agent"));
            answer(exchange, new byte[0]);
        });
        long now = System.currentTimeMillis();
        ExampleApiClient client = client();
        // The third event has no lib version and is expected to be left out of the body.
        client.sendTrackingEvents(Arrays.asList(
                event("CLIENT_PUBLISHER_SESSION", "2.11.6", now + 5000, now + 9000),
                event("CLIENT_CLICK", "2.11.6", 5, 9),
                event("CLIENT_CLICK", null, 0, 0)), "ad-id", "publisher", false, "store 1");

        JSONArray events = new JSONArray(received.get("body"));
        assertEquals(2, events.length());
        JSONObject session = events.getJSONObject(0);
        // offset is the event time relative to the send time, so about -1000 ms, allowing up to a
        // minute of test delay.
        assertTrue(session.getLong("offset") <= -1000 && session.getLong("offset") > -60000);
        // For the session event, p3 and p4 are sent relative to now: now + 5000 becomes at most
        // 5000, and now + 9000 at most 9000.
        assertTrue(session.getLong("p3") > 0 && session.getLong("p3") <= 5000);
        assertTrue(session.getLong("p4") > 4000 && session.getLong("p4") <= 9000);
        assertEquals("ad-id", session.getString("advertisingId"));
        // A click keeps its raw p3 and p4.
        assertEquals(5, events.getJSONObject(1).getLong("p3"));
        assertEquals(9, events.getJSONObject(1).getLong("p4"));
        // lo is absent from this event's JSON.
        assertFalse(events.getJSONObject(1).has("lo"));

        Map<String, String> params = params(received.get("query"));
        // The signature is the SHA-1 of package name, api key, ts and advertising id, joined in
        // that order.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((context.getPackageName() + "key" + params.get("ts")
                + "ad-id").getBytes(StandardCharsets.UTF_8));
        // %040x pads to 40 hex digits, keeping the leading zeros that encodeToSha1 also keeps.
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), params.get("s"));
        assertEquals("ad-id", params.get("advertisingId"));
        assertEquals("publisher", params.get("appType"));
        assertEquals("store+1", params.get("storeId"));
        // The client appends " gzip" to the user agent it was given.
        assertEquals("agent gzip", received.get("agent"));

        // The first answer was released, so the same client can send again.
        client.sendTrackingEvents(Arrays.asList(event("CLIENT_CLICK", "2.11.6", 0, 0)), "ad-id", "publisher", false, null);
        assertEquals(1, new JSONArray(received.get("body")).length());
    }

    @Test
    public void transportFailureWithFallbackRetriesOnceThenThrows() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        serve(exchange -> {
            attempts.incrementAndGet();
            // Throwing makes the server drop the connection without an answer, which the client
            // sees as a transport failure.
            throw new IOException("connection dropped");
        });
        ExampleApiClient client = client();
        // With fallback requested, the first failure switches to the fallback and the request is
        // sent once more.
        client.setFallbackRequested(true);
        try {
            client.sendTrackingEvents(Arrays.asList(event("CLIENT_CLICK", "2.11.6", 0, 0)), "ad-id", "publisher",
                    false, null);
            fail("no IOException");
        } catch (IOException expected) {
        }
        // The first attempt plus exactly one retry; no further retries.
        assertEquals(2, attempts.get());
        // The fallback flag stays on even though the retry also failed.
        assertTrue(SharedPreferencesHelper.isHttpFallbackUrlEnabled(context));
    }

    @Test
    public void backendHostsFollowBuildOverrideAndFallback() {
        ExampleApiClient production = client();
        assertEquals(ExampleApiClient.BASE_URL, production.getActiveBaseUrl());
        assertEquals("https://api.cybeto.com", production.getEventsBaseUrl());

        // Only clients created after this point use the dev hosts.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ExampleApiClient dev = client();
        assertEquals(ExampleApiClient.DEV_BASE_URL, dev.getActiveBaseUrl());
        assertEquals("https://sdk-dot-event-dot-appetite-v1.appspot.com", dev.getEventsBaseUrl());

        // Dev or prod was fixed when each client was created, but the fallback flag is read on
        // every call.
        SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, true);
        assertEquals(ExampleApiClient.FALLBACK_URL, production.getActiveBaseUrl());
        assertEquals("http://api-proxy.cybeto.com", production.getEventsBaseUrl());
        assertEquals(ExampleApiClient.DEV_FALLBACK_URL, dev.getActiveBaseUrl());
        assertEquals("http://dev-proxy.cybeto.com", dev.getEventsBaseUrl());

        // The override beats both the build type and the fallback flag.
        Utils.overrideBackendUrl(context, "http://127.0.0.1:9");
        ExampleApiClient overridden = client();
        assertEquals("http://127.0.0.1:9", overridden.getActiveBaseUrl());
        assertEquals("http://127.0.0.1:9", overridden.getEventsBaseUrl());

        Utils.overrideBackendUrl(context, null);
        context.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        // The order is host, fallback, dev host, dev fallback. Fallback is still on here, so the
        // new fallback host is active.
        production.updateBackendUrls("https://new", "http://new-proxy", "https://sdk-new", "http://dev-new-proxy");
        assertEquals("http://new-proxy", production.getActiveBaseUrl());
        SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, false);
        assertEquals("https://new", production.getActiveBaseUrl());
    }

    @Test
    public void pingServerPingsOnlyWhenDueAndSwitchesTheFallback() throws Exception {
        StandInBackend backend = new StandInBackend(0);
        Utils.overrideBackendUrl(context, backend.getUrl());
        ExampleConfiguration config = ConfigManagerTest.config();
        ExampleConfigManager manager = new ExampleConfigManager(context, "key", config);
        try {
            // Not due: fallback off, offline, or configuration disabled.
            manager.pingServer(config);
            manager.awaitIdle();
            SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, true);
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            manager.pingServer(config);
            manager.awaitIdle();
            shadowOf(connectivity).setActiveNetworkInfo(network);
            manager.pingServer(new ExampleConfiguration(new JSONObject("{enabled:false, lastResponseTs:1,"
                    + " refreshInterval:1}"), 0));
            manager.awaitIdle();
            // None of the three pings above was due, so no retry time was saved.
            assertEquals(0, SharedPreferencesHelper.getDefaultHttpRetryIntervalTimestamp(context));

            // Fallback on, online, enabled and never pinged: this ping is due, and the backend's
            // answer turns the fallback off.
            manager.pingServer(config);
            manager.awaitIdle();
            assertTrue(SharedPreferencesHelper.getDefaultHttpRetryIntervalTimestamp(context) > 0);
            assertFalse(SharedPreferencesHelper.isHttpFallbackUrlEnabled(context));

            // The retry interval has not passed since that ping.
            SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, true);
            manager.pingServer(config);
            manager.awaitIdle();
            // No ping was sent, so the flag set above stays on.
            assertTrue(SharedPreferencesHelper.isHttpFallbackUrlEnabled(context));
        } finally {
            manager.shutdown();
            backend.stop();
        }
    }

    @Test
    public void pingReadsGzipAnswersAndTurnsTheFallbackOnForOtherBodies() throws Exception {
        // A one-element array lets the handler lambda see the answer when it is changed below.
        String[] answer = {"OK"};
        serve(exchange -> {
            ByteArrayOutputStream gzip = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
                out.write(answer[0].getBytes(StandardCharsets.UTF_8));
            }
            // The gzip header makes the client unpack the body; the body reads "OK" only after
            // unpacking.
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            answer(exchange, gzip.toByteArray());
        });
        ExampleApiClient client = client();

        SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, true);
        client.ping();
        assertFalse(SharedPreferencesHelper.isHttpFallbackUrlEnabled(context));

        // Any body other than "OK" turns the fallback on.
        answer[0] = "MAINTENANCE";
        client.ping();
        assertTrue(SharedPreferencesHelper.isHttpFallbackUrlEnabled(context));
    }
}
