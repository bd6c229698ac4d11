package com.cybeto.sdk.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper that runs {@link DatabaseTask}s on its writable database, one at a time.
 */
public abstract class DatabaseHelperBase extends SQLiteOpenHelper {

    private final int databaseVersion;

    public DatabaseHelperBase(Context context, String name, int version) {
        super(context, name, null, version);
        this.databaseVersion = version;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    /**
     * @return the task's result, cast to the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T execute(DatabaseTask task) {
        SQLiteDatabase db = getWritableDatabase();
        return (T) task.perform(db);
    }
}
