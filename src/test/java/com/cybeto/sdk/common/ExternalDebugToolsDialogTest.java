/*
 * Robolectric tests that open the dialog with two loopback backend URLs, move its spinner, and
 * then check three things: the backend URL that Utils.getBackendUrl returns, the connection label,
 * and the latest toast. A selection takes effect only after a touch event has reached the spinner.
 * With a config manager as refresher the dialog reports a refreshed configuration, and with a null
 * refresher it asks for a restart. Both helpers idle the main looper after each step so that
 * posted callbacks run before any assertion.
 */
package com.cybeto.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.cybeto.sdk.common.util.Utils;
import com.cybeto.sdk.example.ExampleConfigManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExternalDebugToolsDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ExternalDebugToolsDialog show(ConfigRefresher refresher) {
        ExternalDebugToolsDialog dialog = new ExternalDebugToolsDialog(context,
                Arrays.asList("http://127.0.0.1:1", "http://127.0.0.1:2"), refresher);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void pick(ExternalDebugToolsDialog dialog, int position, boolean touched) {
        // The spinner is taken as the second child of the connection label's parent, so this
        // depends on that layout order.
        Spinner spinner = (Spinner) ((ViewGroup) dialog.connectionText.getParent()).getChildAt(1);
        if (touched) {
            long now = SystemClock.uptimeMillis();
            // An ACTION_DOWN at (0, 0) marks the spinner as touched. Without it, the selection
            // below is ignored, as the second test shows.
            spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String backend() {
        // With no override in place this yields "prod", which the untouched case asserts.
        return Utils.getBackendUrl(RuntimeEnvironment.getApplication(), "dev", "prod", 0);
    }

    @Test
    public void pickingABackendOverridesItAndRefreshesTheConfiguration() throws Exception {
        ExampleConfigManager manager = new ExampleConfigManager(context, "key", ConfigManagerTest.config());
        ExternalDebugToolsDialog dialog = show(manager);

        pick(dialog, 1, true);

        assertEquals("http://127.0.0.1:2", backend());
        assertEquals("Connected to: http://127.0.0.1:2", dialog.connectionText.getText().toString());
        // The refresh toast can arrive after pick returns, so this polls for up to 10 seconds and
        // idles the looper after each sleep.
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Configuration refreshed", ShadowToast.getTextOfLatestToast());
        manager.shutdown();
    }

    @Test
    public void untouchedSelectionIsIgnoredAndNoRefresherAsksForRestart() {
        ExternalDebugToolsDialog dialog = show(null);
        String connected = dialog.connectionText.getText().toString();

        // The spinner is not touched, so the backend, label and toast all stay unchanged.
        pick(dialog, 1, false);
        assertEquals("prod", backend());
        assertEquals(connected, dialog.connectionText.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Position 0 is picked with a touch but no refresher, so the override applies and only a
        // restart prompt follows.
        pick(dialog, 0, true);
        assertEquals("http://127.0.0.1:1", backend());
        assertEquals("In order for the changes to take effect, please restart the app",
                ShadowToast.getTextOfLatestToast());
    }
}
