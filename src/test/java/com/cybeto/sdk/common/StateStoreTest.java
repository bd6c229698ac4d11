/*
 * Tests for ExampleStateStore on top of ExampleDatabaseHelper. They check defaults on an empty
 * database, persistence through a fresh helper, that clearConfig removes only the config, and that
 * bad input and stored NULL rows are rejected.
 */
package com.cybeto.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybeto.sdk.example.ExampleDatabaseHelper;
import com.cybeto.sdk.example.ExampleStateStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateStoreTest {

    /**
     * The store and the test share this helper, so a row written through database.execute is the
     * one loadConfig reads.
     */
    private final ExampleDatabaseHelper database = new ExampleDatabaseHelper(RuntimeEnvironment.getApplication());

    private final ExampleStateStore store = new ExampleStateStore(database);

    @Test
    public void keepsStateUntilConfigIsCleared() throws Exception {
        // An empty database gives null, zero or false for every value.
        assertNull(store.loadConfig());
        assertEquals(0, store.loadConfigFetchTimestamp());
        assertEquals(0, store.loadEventsSendTimestamp());
        assertNull(store.loadAdvertisingId());
        assertFalse(store.loadAdvertisingOptOut());

        store.saveConfig(new JSONObject("{enabled:true}"));
        store.saveConfigFetchTimestamp(1500);
        store.saveEventsSendTimestamp(2500);
        store.saveAdvertisingId("ad-1");
        // The second save replaces the first, so the reopened store reads "ad-2".
        store.saveAdvertisingId("ad-2");
        store.saveAdvertisingOptOut(true);
        // The first helper is closed and a new one is built, so the reads below come from stored
        // rows and not from the first store object.
        database.close();

        ExampleStateStore reopened = new ExampleStateStore(new ExampleDatabaseHelper(RuntimeEnvironment.getApplication()));
        assertTrue(reopened.loadConfig().getBoolean("enabled"));
        assertEquals(1500, reopened.loadConfigFetchTimestamp());
        assertEquals(2500, reopened.loadEventsSendTimestamp());
        assertEquals("ad-2", reopened.loadAdvertisingId());
        assertTrue(reopened.loadAdvertisingOptOut());

        reopened.clearConfig();
        assertNull(reopened.loadConfig());
        // The fetch timestamp of 1500 survives clearConfig.
        assertEquals(1500, reopened.loadConfigFetchTimestamp());
    }

    @Test
    public void rejectsEmptyIdsAndNullRows() throws Exception {
        try {
            store.saveAdvertisingId("");
            fail("saved an empty advertising id");
        } catch (IllegalArgumentException expected) {
        }

        // Writes a NULL config row through the state table, bypassing saveConfig, so that
        // loadConfig must throw SdkRuntimeException instead of returning null.
        database.execute(db -> {
            database.getStateTable().saveValue(db, "config", null);
            return null;
        });
        try {
            store.loadConfig();
            fail("loaded a NULL config row");
        } catch (SdkRuntimeException expected) {
        }
    }
}
