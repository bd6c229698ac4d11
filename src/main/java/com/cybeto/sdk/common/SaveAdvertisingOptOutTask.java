/*
 * Writes the opt-out flag under "advertisingOptOut" as "true" or "false". Boolean.parseBoolean
 * turns that text back into the same value when StateStore loads it.
 */
package com.cybeto.sdk.common;

import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.db.DatabaseTask;

class SaveAdvertisingOptOutTask implements DatabaseTask {
    final StateStore stateStore;
    final boolean optOut;

    SaveAdvertisingOptOutTask(StateStore stateStore, boolean optOut) {
        this.stateStore = stateStore;
        this.optOut = optOut;
    }

    @Override
    public Object perform(SQLiteDatabase db) {
        return save(db);
    }

    public Void save(SQLiteDatabase db) {
        stateStore.database.getStateTable().saveValue(db, "advertisingOptOut",
                Boolean.toString(optOut));
        return null;
    }
}
