/*
 * Reads the stored configuration JSON text from the state table; StateStore.loadConfig builds a
 * JSONObject from it.
 */
package com.cybeto.sdk.common;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.cybeto.sdk.common.db.DatabaseTask;

class LoadConfigTask implements DatabaseTask {
    final StateStore stateStore;

    LoadConfigTask(StateStore stateStore) {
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
                        db, "config", true);
        // No pair gives null, so loadConfig and ConfigManager.fetchConfigNow return null. A false
        // second element raises SdkRuntimeException.
        if (pair != null) {
            if (pair.second == false) {
                throw new SdkRuntimeException();
            }
            value = pair.first;
        }
        return value;
    }
}
