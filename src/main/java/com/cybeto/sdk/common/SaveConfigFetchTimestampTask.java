/*
 * Writes the configuration fetch timestamp as decimal text under "configFetchTimestamp", so 1500
 * becomes "1500". StateStore.loadConfigFetchTimestamp parses it back with Long.parseLong.
 */
package com.cybeto.sdk.common;

import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.db.DatabaseTask;

class SaveConfigFetchTimestampTask implements DatabaseTask {
    final StateStore stateStore;
    final long timestamp;

    SaveConfigFetchTimestampTask(StateStore stateStore, long timestamp) {
        this.stateStore = stateStore;
        this.timestamp = timestamp;
    }

    @Override
    public Object perform(SQLiteDatabase db) {
        return save(db);
    }

    public Void save(SQLiteDatabase db) {
        stateStore.database.getStateTable().saveValue(db, "configFetchTimestamp",
                Long.toString(timestamp));
        return null;
    }
}
