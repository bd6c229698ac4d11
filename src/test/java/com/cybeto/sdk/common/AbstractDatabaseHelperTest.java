package com.cybeto.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.example.ExampleDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbstractDatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** name, type, default and key of each column. */
    static List<String> columns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<String>();
        // table_info columns: 1 name, 2 type, 4 default, 5 primary-key position; a missing default
        // appears as "null" after concatenation.
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(1) + " " + c.getString(2) + " " + c.getString(4) + " " + c.getInt(5));
            }
        }
        return columns;
    }

    @Test
    public void createsStateAndEventsTables() {
        SQLiteDatabase db = new ExampleDatabaseHelper(context).getWritableDatabase();

        assertEquals(2, columns(db, "example_state").size());
        List<String> events = columns(db, "events");
        assertEquals(26, events.size());
        // lo must default to -1, and seqNum must stay the only key column.
        assertTrue(events.contains("lo INTEGER -1 0"));
        assertTrue(events.contains("seqNum INTEGER null 1"));
    }

    @Test
    public void upgradeFromVersion2MatchesANewTable() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("example.db"), null);
        // The version-2 schema has 18 columns. The current one has 26, so the upgrade must add 8.
        old.execSQL("CREATE TABLE events (seqNum INTEGER PRIMARY KEY AUTOINCREMENT, publisherId TEXT,"
                + " advertiserId TEXT, appVersion TEXT, libVersion TEXT, osVersion TEXT, deviceModel TEXT,"
                + " type TEXT, wifi INTEGER, jailbroken INTEGER, timestamp INTEGER, p1 TEXT, p2 TEXT,"
                + " p3 INTEGER, p4 INTEGER, p5 TEXT, p6 TEXT, data TEXT)");
        old.execSQL("CREATE TABLE example_state (name TEXT PRIMARY KEY, value TEXT)");
        old.setVersion(2);
        old.close();

        SQLiteDatabase upgraded = new ExampleDatabaseHelper(context).getWritableDatabase();
        // A database created fresh at the current version is the reference; an empty anonymous
        // subclass is enough to build one.
        SQLiteDatabase fresh = new AbstractDatabaseHelper(context, "fresh.db", ExampleDatabaseHelper.VERSION, "state") {
        }.getWritableDatabase();

        assertEquals(ExampleDatabaseHelper.VERSION, upgraded.getVersion());
        // Lists are compared in order, so the upgrade must add columns in the same order and with
        // the same defaults as a fresh create.
        assertEquals(columns(fresh, "events"), columns(upgraded, "events"));
    }
}
