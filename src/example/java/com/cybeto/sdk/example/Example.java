/*
 * Runs the library's jobs in order against one backend and prints how each one ended. One
 * ExampleConfigManager is shared by every step, and its backend is fixed when the manager is
 * built, so the backend override has to come first. The steps are a configuration fetch, the same
 * fetch with 'enabled' removed, an immediate fetch, an advertising-info lookup, a server ping, and
 * an event upload. The last step opens the debug dialog and picks the second backend, as a user
 * would. Results come back on other threads, so each step drains the main looper or the SDK thread
 * before it prints.
 */
package com.cybeto.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.cybeto.sdk.common.ExternalDebugToolsDialog;
import com.cybeto.sdk.common.event.TrackingEvent;
import com.cybeto.sdk.common.util.SharedPreferencesHelper;
import com.cybeto.sdk.common.util.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the library's jobs as a host app would, against the backend given as -Dbackend=URL, and
 * prints each result. Robolectric plays the device.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Lenient JSON, which org.json accepts: the keys are unquoted and the strings single-quoted.
     * refreshInterval is in seconds, so a stored copy of this configuration becomes due for
     * refresh after one hour.
     */
    private static final String CONFIG = "{enabled:true, lastResponseTs:1, refreshInterval:3600,"
            + " eventsEnabled:true, activeEventGroups:['PUBLISHER_SESSION']}";

    /**
     * Gives the calls seen, such as "start finish", and appends the exception's text when the task
     * reported an error, as in "start error " + e.
     */
    private static <T> String outcome(RecordingFeedback<T> feedback) throws InterruptedException {
        String calls = feedback.awaitEnd();
        return calls + (feedback.error != null ? " " + feedback.error : "");
    }

    /**
     * All times are relative to now: with now = 10000, timestamp and p4 are 9000 and p3 is 5000.
     * The fields lo, lu, lx and ly keep their -1 defaults.
     */
    private static TrackingEvent event(String type, long now) {
        TrackingEvent event = new TrackingEvent();
        event.setType(type);
        event.setLibVersion("2.11.6");
        event.setTimestamp(now - 1000);
        event.setP3(now - 5000);
        event.setP4(now - 1000);
        return event;
    }

    /**
     * Searches depth-first in child order and returns the first Spinner found, or null if the tree
     * has none.
     */
    private static Spinner findSpinner(View view) {
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner spinner = findSpinner(((ViewGroup) view).getChildAt(i));
                if (spinner != null) {
                    return spinner;
                }
            }
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device has Google Play services, whose advertising id service is the stand-in.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Once the package is installed, the shadow package manager reports it as present on the
        // device.
        shadowOf(context.getPackageManager()).installPackage(playServices);
        String backend = System.getProperty("backend", "http://127.0.0.1:8080");
        // This must run before the manager is built, because ExampleApiClient reads the backend
        // URL in its constructor.
        Utils.overrideBackendUrl(context, backend);
        ExampleConfiguration config = new ExampleConfiguration(new JSONObject(CONFIG), 0);
        ExampleConfigManager manager = new ExampleConfigManager(context, "example-api-key", config);

        RecordingFeedback<ExampleConfiguration> fetched = new RecordingFeedback<ExampleConfiguration>();
        manager.fetchConfig(config, fetched);
        System.out.println("fetchConfig: " + outcome(fetched));

        ExampleConfiguration bad = new ExampleConfiguration(new JSONObject(CONFIG), 0);
        // toJson returns the JSONObject that the configuration holds, so this removes the key from
        // the JSON that fetchConfig receives.
        bad.toJson().remove("enabled");
        RecordingFeedback<ExampleConfiguration> rejected = new RecordingFeedback<ExampleConfiguration>();
        manager.fetchConfig(bad, rejected);
        System.out.println("fetchConfig without 'enabled': " + outcome(rejected));

        System.out.println("fetchConfigNow: " + manager.fetchConfigNow().toJson());

        RecordingFeedback<AdvertisingIdClient.Info> advertising = new RecordingFeedback<AdvertisingIdClient.Info>();
        manager.fetchAdvertisingInfo(true, advertising);
        System.out.println("fetchAdvertisingInfo: " + outcome(advertising)
                + (advertising.result != null ? " id " + advertising.result.getId() : ""));

        SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, true);
        manager.pingServer(config);
        // Posts a marker to the SDK thread and waits up to 10 seconds for it, so the ping has run
        // before the flag is read.
        manager.awaitIdle();
        System.out.println("pingServer: http fallback "
                + (SharedPreferencesHelper.isHttpFallbackUrlEnabled(context) ? "on" : "off"));

        long now = System.currentTimeMillis();
        // The advertising id is whatever the state store holds at this point, after the
        // advertising-info step.
        manager.getBackendCommunication().sendTrackingEvents(Arrays.asList(event("CLIENT_PUBLISHER_SESSION", now),
                event("CLIENT_CLICK", now)), manager.getStateStore().loadAdvertisingId(), "publisher", false, null);
        System.out.println("sendTrackingEvents: sent 2 events to " + manager.getBackendCommunication().getEventsBaseUrl());

        ExternalDebugToolsDialog dialog = new ExternalDebugToolsDialog(context, Arrays.asList(backend,
                "http://127.0.0.1:9"), manager);
        dialog.show();
        // Runs pending main-thread work so the dialog's views are in place before the search.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = findSpinner(dialog.getWindow().getDecorView());
        long time = SystemClock.uptimeMillis();
        // The touch is what lets the next selection count as a user's pick. Without it,
        // setSelection would leave the backend unchanged.
        spinner.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Index 1 is the second URL in the list passed to the dialog.
        spinner.setSelection(1);
        manager.awaitIdle();
        // The SDK thread is drained first, and only then the main looper, so the refresh's
        // feedback toast is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Empty defaults mean the printed URL can only come from the override that the dialog set.
        System.out.println("debug dialog: picked " + Utils.getBackendUrl(context, "", "", 0) + ", "
                + ShadowToast.getTextOfLatestToast());

        manager.shutdown();
    }
}
