/*
 * Writes the advertising ID under the "advertisingId" key that LoadAdvertisingIdTask reads.
 * StateStore.saveAdvertisingId rejects an empty ID before it creates this task.
 */
package com.cybeto.sdk.common;

import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.db.DatabaseTask;

class SaveAdvertisingIdTask implements DatabaseTask {
    final StateStore stateStore;
    final String advertisingId;

    SaveAdvertisingIdTask(StateStore stateStore, String advertisingId) {
        this.stateStore = stateStore;
        this.advertisingId = advertisingId;
    }

    @Override
    public Object perform(SQLiteDatabase db) {
        return save(db);
    }

    public Void save(SQLiteDatabase db) {
        stateStore.database.getStateTable().saveValue(db, "advertisingId", advertisingId);
        return null;
    }
}
