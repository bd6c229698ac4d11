package com.cybeto.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.AbstractConfiguration.EventGroup;
import com.cybeto.sdk.example.ExampleConfigManager;
import com.cybeto.sdk.example.ExampleConfiguration;
import com.cybeto.sdk.example.RecordingFeedback;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /**
     * refreshInterval is 3600 s, so a fetch more than an hour old is stale.
     */
    static final String CONFIG = "{enabled:true, lastResponseTs:1, refreshInterval:3600, eventsEnabled:true,"
            + " eventsIntervalSeconds:30, eventsBatchSize:10, reportingId:'r1', activeEventGroups:['REWARD']}";

    private final Context context = RuntimeEnvironment.getApplication();

    private final ExampleConfigManager manager;

    public ConfigManagerTest() throws JSONException {
        manager = new ExampleConfigManager(context, "key", config());
    }

    static ExampleConfiguration config() throws JSONException {
        return new ExampleConfiguration(new JSONObject(CONFIG), 0);
    }

    /**
     * Each test ends the manager's thread and closes its database.
     */
    @After
    public void shutdown() {
        manager.shutdown();
    }

    @Test
    public void fetchConfigStoresItAndReportsOnTheCallersThread() throws Exception {
        RecordingFeedback<ExampleConfiguration> feedback = new RecordingFeedback<ExampleConfiguration>();
        long before = System.currentTimeMillis();
        // The work runs on the SDK thread, but the feedback arrives on the calling thread, as
        // asserted below.
        manager.fetchConfig(config(), feedback);

        assertEquals("start finish", feedback.awaitEnd());
        assertSame(Thread.currentThread(), feedback.thread);
        assertTrue(feedback.result.getFetchTimestamp() >= before);
        // The stored fetch time equals the one in the returned configuration.
        assertEquals(feedback.result.getFetchTimestamp(), manager.getStateStore().loadConfigFetchTimestamp());
        assertEquals(3600, manager.getStateStore().loadConfig().getInt("refreshInterval"));
        assertTrue(manager.communication.isEventsEnabled());
        assertEquals(30, manager.communication.getEventsIntervalSeconds());
        assertEquals(10, manager.communication.getEventsBatchSize());
        assertEquals("r1", manager.communication.getReportingId());
        assertEquals(EnumSet.of(EventGroup.REWARD), manager.communication.getActiveEventGroups());
    }

    @Test
    public void badOrNullConfigurationIsNotReportedAsFetched() throws Exception {
        ExampleConfiguration bad = config();
        // Removing a required key makes the parse inside fetchConfig throw JSONException.
        bad.toJson().remove("enabled");
        RecordingFeedback<ExampleConfiguration> feedback = new RecordingFeedback<ExampleConfiguration>();
        manager.fetchConfig(bad, feedback);
        assertEquals("start error", feedback.awaitEnd());
        assertTrue(feedback.error instanceof JSONException);
        // A failed fetch stores nothing.
        assertNull(manager.fetchConfigNow());

        ExampleConfigManager nullParser = new ExampleConfigManager(context, "key", config()) {
            @Override
            protected ExampleConfiguration parseConfig(JSONObject json, long timestamp) {
                return null;
            }
        };
        feedback = new RecordingFeedback<ExampleConfiguration>();
        nullParser.fetchConfig(config(), feedback);
        // A null parse result ends in onCancel, not onError.
        assertEquals("start cancel", feedback.awaitEnd());
        nullParser.shutdown();
    }

    @Test
    public void fetchConfigNowReadsTheStoredConfiguration() throws Exception {
        // With nothing stored, the result is null, not an empty configuration.
        assertNull(manager.fetchConfigNow());

        manager.getStateStore().saveConfig(new JSONObject(CONFIG));
        // The fetch time comes from this separate value, not from the JSON.
        manager.getStateStore().saveConfigFetchTimestamp(5);
        ExampleConfiguration now = manager.fetchConfigNow();
        assertEquals(5, now.getFetchTimestamp());
        assertEquals(3600, now.getRefreshIntervalSeconds());
    }

    @Test
    public void refreshConfigFetchesOnlyWhenNoneOrStale() throws Exception {
        RecordingFeedback<ExampleConfiguration> feedback = new RecordingFeedback<ExampleConfiguration>();
        manager.refreshFeedback = feedback;
        // Nothing stored yet, so a fetch is due.
        manager.refreshConfig();
        assertEquals("start finish", feedback.awaitEnd());

        feedback = new RecordingFeedback<ExampleConfiguration>();
        manager.refreshFeedback = feedback;
        manager.refreshConfig();
        // Wait twice so that a fetch posted by the first task would also have run before the check
        // for no calls.
        manager.awaitIdle();
        manager.awaitIdle();
        assertTrue(feedback.calls.isEmpty());

        // 3601 s old against a 3600 s refresh interval: one second stale, so a fetch is due.
        manager.getStateStore().saveConfigFetchTimestamp(System.currentTimeMillis() - 3601 * 1000L);
        manager.refreshConfig();
        assertEquals("start finish", feedback.awaitEnd());
    }

    @Test
    public void fetchAdvertisingInfoPersistsTheLiveId() throws Exception {
        // With a package of this name installed, the advertising id lookup proceeds.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);

        RecordingFeedback<AdvertisingIdClient.Info> feedback = new RecordingFeedback<AdvertisingIdClient.Info>();
        manager.fetchAdvertisingInfo(true, feedback);

        assertEquals("start finish", feedback.awaitEnd());
        assertNotNull(feedback.result.getId());
        assertEquals(feedback.result.getId(), manager.getStateStore().loadAdvertisingId());
        assertFalse(manager.getStateStore().loadAdvertisingOptOut());
    }

    @Test
    public void withoutPlayServicesTheStoredIdIsUsedElseCancel() throws Exception {
        RecordingFeedback<AdvertisingIdClient.Info> feedback = new RecordingFeedback<AdvertisingIdClient.Info>();
        manager.fetchAdvertisingInfo(true, feedback);
        // No Play services and no stored id: the task is cancelled.
        assertEquals("start cancel", feedback.awaitEnd());

        manager.getStateStore().saveAdvertisingId("stored-id");
        manager.getStateStore().saveAdvertisingOptOut(true);
        feedback = new RecordingFeedback<AdvertisingIdClient.Info>();
        manager.fetchAdvertisingInfo(true, feedback);
        assertEquals("start finish", feedback.awaitEnd());
        assertEquals("stored-id", feedback.result.getId());
        // The stored opt-out comes back as limit-ad-tracking enabled.
        assertTrue(feedback.result.isLimitAdTrackingEnabled());
    }

    @Test
    public void setBackendUrlPointsTheApiClientAtIt() {
        manager.setBackendUrl("https://backend.example.com");
        assertEquals("https://backend.example.com", manager.getBackendCommunication().getActiveBaseUrl());
    }

    @Test
    public void shutdownClosesTheDatabaseAndEndsTheThread() throws Exception {
        SQLiteDatabase db = manager.getDatabase().getWritableDatabase();
        Thread thread = manager.handler.getLooper().getThread();

        // The SDK thread is still busy when shutdown is called, so the close task is pending.
        CountDownLatch busy = new CountDownLatch(1);
        manager.handler.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The thread is blocked at this point, so the close is queued behind the busy task.
        manager.shutdown();
        busy.countDown();
        // Waits up to 10 s for the thread to run the close and quit.
        thread.join(10000);

        assertFalse(thread.isAlive());
        assertFalse(db.isOpen());
    }
}
