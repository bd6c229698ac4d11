/*
 * Writes the tracking events send timestamp as decimal text under "eventsSendTimestamp", so 1500
 * becomes "1500". StateStore.loadEventsSendTimestamp parses it back with Long.parseLong.
 */
package com.cybeto.sdk.common;

import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.db.DatabaseTask;

class SaveEventsSendTimestampTask implements DatabaseTask {
    final StateStore stateStore;
    final long timestamp;

    SaveEventsSendTimestampTask(StateStore stateStore, long timestamp) {
        this.stateStore = stateStore;
        this.timestamp = timestamp;
    }

    @Override
    public Object perform(SQLiteDatabase db) {
        return save(db);
    }

    public Void save(SQLiteDatabase db) {
        stateStore.database.getStateTable().saveValue(db, "eventsSendTimestamp",
                Long.toString(timestamp));
        return null;
    }
}
