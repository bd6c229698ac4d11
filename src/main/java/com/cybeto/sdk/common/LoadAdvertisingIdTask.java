/*
 * Reads the stored advertising ID text from the state table for StateStore.loadAdvertisingId,
 * which returns it unchanged.
 */
package com.cybeto.sdk.common;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.cybeto.sdk.common.db.DatabaseTask;

class LoadAdvertisingIdTask implements DatabaseTask {
    final StateStore stateStore;

    LoadAdvertisingIdTask(StateStore stateStore) {
        this.stateStore = stateStore;
    }

    @Override
    public Object perform(SQLiteDatabase db) {
        return load(db);
    }

    public String load(SQLiteDatabase db) {
        String value = null;
        Pair<String, Boolean> pair =
                stateStore.database.getStateTable().loadValue(
                        db, "advertisingId", true);
        // No pair gives null, meaning no stored ID. A pair whose second element is false raises
        // SdkRuntimeException instead of returning its value.
        if (pair != null) {
            if (pair.second == false) {
                throw new SdkRuntimeException();
            }
            value = pair.first;
        }
        return value;
    }
}
