/*
 * Reads the configuration fetch timestamp text from the state table for
 * StateStore.loadConfigFetchTimestamp.
 */
package com.cybeto.sdk.common;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.cybeto.sdk.common.db.DatabaseTask;

class LoadConfigFetchTimestampTask implements DatabaseTask {
    final StateStore stateStore;

    LoadConfigFetchTimestampTask(StateStore stateStore) {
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
                        db, "configFetchTimestamp", true);
        // No pair gives null, which StateStore turns into 0; otherwise Long.parseLong turns a
        // stored "1500" into 1500. A false second element raises SdkRuntimeException.
        if (pair != null) {
            if (pair.second == false) {
                throw new SdkRuntimeException();
            }
            value = pair.first;
        }
        return value;
    }
}
