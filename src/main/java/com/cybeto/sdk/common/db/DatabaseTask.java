package com.cybeto.sdk.common.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A unit of work run by {@link DatabaseHelperBase#execute} on the writable database.
 */
public interface DatabaseTask {

    /**
     * Runs while the helper's lock is held. The returned object is what execute hands back.
     */
    Object perform(SQLiteDatabase db);
}
