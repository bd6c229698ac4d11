package com.cybeto.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybeto.sdk.common.AbstractConfiguration.EventGroup;
import com.cybeto.sdk.example.ExampleConfiguration;

import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractConfigurationTest {

    static JSONObject json(String text) throws JSONException {
        return new JSONObject(text);
    }

    @Test
    public void parsesSettingsAndKnownEventGroups() throws Exception {
        // Unquoted keys and single-quoted strings are accepted by org.json's lenient parser. The
        // second argument is the fetch time, which is kept apart from lastResponseTs.
        ExampleConfiguration config = new ExampleConfiguration(json("{enabled:true, lastResponseTs:7,"
                + " refreshInterval:60, eventsEnabled:true, activeEventGroups:['REWARD','NO_SUCH_GROUP','GMS'],"
                + " disabledReason:'ignored'}"), 42);

        assertTrue(config.isEnabled());
        assertEquals(42, config.getFetchTimestamp());
        assertEquals(7, config.getConfigurationTimestamp());
        assertEquals(60, config.getRefreshIntervalSeconds());
        assertTrue(config.isEventsEnabled());
        // An unknown group name is dropped and does not fail the parse.
        assertEquals(EnumSet.of(EventGroup.REWARD, EventGroup.GMS), config.getActiveEventGroups());
        // disabledReason is kept only when the configuration is disabled.
        assertEquals("", config.getDisabledReason());
        // Defaults for the optional keys.
        assertEquals(60, config.getEventsIntervalSeconds());
        assertEquals(100, config.getEventsBatchSize());
        assertEquals(86400, config.getDefaultHttpRetryIntervalSecs());
        assertEquals("", config.getReportingId());
        assertEquals("", config.getLibVersion());
    }

    @Test
    public void disabledConfigurationKeepsItsReasonAndNoGroups() throws Exception {
        ExampleConfiguration config = new ExampleConfiguration(json("{enabled:false, lastResponseTs:1,"
                + " refreshInterval:1, activeEventGroups:['REWARD'], disabledReason:'maintenance'}"), 0);

        assertFalse(config.isEnabled());
        assertEquals("maintenance", config.getDisabledReason());
        // A disabled configuration reports no active groups, even when the JSON lists some.
        assertEquals(Collections.emptySet(), config.getActiveEventGroups());
    }

    @Test
    public void eachRequiredKeyThrowsWhenMissing() throws Exception {
        // Each string lacks exactly one of the required keys: enabled, lastResponseTs and
        // refreshInterval.
        for (String text : new String[] {"{lastResponseTs:1, refreshInterval:1}",
                "{enabled:true, refreshInterval:1}", "{enabled:true, lastResponseTs:1}"}) {
            try {
                new ExampleConfiguration(json(text), 0);
                fail("parsed " + text);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void iconHostsFollowTheHttpFallback() throws Exception {
        Map<String, URL> icons = new HashMap<String, URL>();
        icons.put("storage", new URL("https://storage.googleapis.com/b/a.png"));
        icons.put("cdn", new URL("https://cdn.cybeto.com/a.png"));
        icons.put("other", new URL("https://other.example/a.png"));

        // With fallback on, the storage host moves to its http proxy and the cdn host drops to
        // http; other hosts are left alone.
        AbstractConfiguration.correctIconsHostUrl(icons, true);
        assertEquals("http://stg-proxy.cybeto.com/b/a.png", icons.get("storage").toString());
        assertEquals("http://cdn.cybeto.com/a.png", icons.get("cdn").toString());
        assertEquals("https://other.example/a.png", icons.get("other").toString());

        AbstractConfiguration.correctIconsHostUrl(icons, false);
        assertEquals("https://storage.googleapis.com/b/a.png", icons.get("storage").toString());
        // The http cdn host has no way back.
        assertEquals("http://cdn.cybeto.com/a.png", icons.get("cdn").toString());
    }
}
