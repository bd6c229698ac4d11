package com.cybeto.sdk.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

/**
 * A key/value table: one row per key, the value kept as text.
 */
public class TableDefinition {

    private static final String KEY_COLUMN = "name";

    private static final String VALUE_COLUMN = "value";

    private final String tableName;

    /**
     * @param name what the table holds, e.g. "state"; the SQL name is tableName.
     */
    public TableDefinition(String name, String tableName) {
        this.tableName = tableName;
    }

    public void create(SQLiteDatabase db) {
        // Calling this on an existing table does nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + KEY_COLUMN + " TEXT PRIMARY KEY, "
                + VALUE_COLUMN + " TEXT)");
    }

    /**
     * Inserts the value, or replaces the one already stored under key.
     */
    public void saveValue(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues(2);
        values.put(KEY_COLUMN, key);
        values.put(VALUE_COLUMN, value);
        // The key is the primary key, so this replaces any earlier row: at most one row per key. A
        // null value is stored as NULL, which loadValue reports as not usable.
        db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteValue(SQLiteDatabase db, String key) {
        // Deleting a key with no row changes nothing.
        db.delete(tableName, KEY_COLUMN + " = ?", new String[] {key});
    }

    /**
     * @param readValue whether the stored value is read into the pair.
     * @return null when no row is stored under key; else the value (when read) and whether it is
     * usable: a row whose value is NULL is not.
     */
    public Pair<String, Boolean> loadValue(SQLiteDatabase db, String key, boolean readValue) {
        Cursor cursor = db.query(tableName, new String[] {VALUE_COLUMN}, KEY_COLUMN + " = ?",
                new String[] {key}, null, null, null);
        try {
            // No row gives null, unlike a row with a NULL value, which gives (null, false).
            if (!cursor.moveToFirst()) {
                return null;
            }
            boolean usable = !cursor.isNull(0);
            // With readValue false, the value is null even for a usable row: (null, true).
            return new Pair<String, Boolean>(readValue && usable ? cursor.getString(0) : null, usable);
        } finally {
            // Closed on every return and on any exception.
            cursor.close();
        }
    }
}
