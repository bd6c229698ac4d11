/*
 * Reads the stored opt-out text from the state table; StateStore.loadAdvertisingOptOut turns it
 * into a boolean with Boolean.parseBoolean.
 */
package com.cybeto.sdk.common;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.cybeto.sdk.common.db.DatabaseTask;

class LoadAdvertisingOptOutTask implements DatabaseTask {
    final StateStore stateStore;

    LoadAdvertisingOptOutTask(StateStore stateStore) {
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
                        db, "advertisingOptOut", true);
        // No pair gives null, which StateStore reads as false. "true" in any letter case gives
        // true, and other text gives false. A false second element raises SdkRuntimeException.
        if (pair != null) {
            if (pair.second == false) {
                throw new SdkRuntimeException();
            }
            value = pair.first;
        }
        return value;
    }
}
