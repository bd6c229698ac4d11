package com.cybeto.sdk.common.event;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and upgrades the tracking events table, one column per {@link TrackingEvent} field.
 * Each upgrade step adds the columns its version brought, so an upgraded table ends with the same
 * columns as a newly created one.
 */
public class SchemaMigrator {

    public static final String EVENTS_TABLE = "events";

    /** The columns of a version-2 table. */
    private static final String[] VERSION_2_COLUMNS = {"seqNum INTEGER PRIMARY KEY AUTOINCREMENT",
            "publisherId TEXT", "advertiserId TEXT", "appVersion TEXT", "libVersion TEXT",
            "osVersion TEXT", "deviceModel TEXT", "type TEXT", "wifi INTEGER", "jailbroken INTEGER",
            "timestamp INTEGER", "p1 TEXT", "p2 TEXT", "p3 INTEGER", "p4 INTEGER", "p5 TEXT",
            "p6 TEXT", "data TEXT"};

    /**
     * Each version's array holds only the columns that version added. A new version needs its
     * array, an entry in createTable, and an upgrade step.
     */
    private static final String[] VERSION_3_COLUMNS = {"reportingId TEXT"};

    private static final String[] VERSION_4_COLUMNS = {"servingId TEXT", "campaignId INTEGER DEFAULT 0"};

    /**
     * A DEFAULT of -1 matches TrackingEvent's "not set" value. Rows older than version 5 therefore
     * read back as unset.
     */
    private static final String[] VERSION_5_COLUMNS = {"lo INTEGER DEFAULT -1", "lu INTEGER DEFAULT -1",
            "lx INTEGER DEFAULT -1", "ly INTEGER DEFAULT -1", "adUnitId TEXT"};

    /**
     * Creates the events table in its latest form.
     */
    public void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an older table as it is; the upgrade steps change that one.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(EVENTS_TABLE).append(" (");
        String separator = "";
        // The arrays are joined in version order. ALTER TABLE appends columns at the end, so a new
        // table has the same column order as an upgraded one.
        for (String[] columns : new String[][] {VERSION_2_COLUMNS, VERSION_3_COLUMNS, VERSION_4_COLUMNS,
                VERSION_5_COLUMNS}) {
            for (String column : columns) {
                sql.append(separator).append(column);
                separator = ", ";
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    public void upgradeToVersion3(SQLiteDatabase db) {
        addColumns(db, VERSION_3_COLUMNS);
    }

    public void upgradeToVersion4(SQLiteDatabase db) {
        addColumns(db, VERSION_4_COLUMNS);
    }

    public void upgradeToVersion5(SQLiteDatabase db) {
        addColumns(db, VERSION_5_COLUMNS);
    }

    private void addColumns(SQLiteDatabase db, String[] columns) {
        for (String column : columns) {
            // SQLite adds one column per ALTER TABLE. Running a step twice fails, because the
            // column already exists.
            db.execSQL("ALTER TABLE " + EVENTS_TABLE + " ADD COLUMN " + column);
        }
    }
}
