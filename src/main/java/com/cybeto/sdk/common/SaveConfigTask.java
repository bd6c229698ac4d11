/*
 * Writes the configuration JSON as text under the "config" key. LoadConfigTask reads it back for
 * StateStore.loadConfig to rebuild a JSONObject, and ClearConfigTask deletes it.
 */
package com.cybeto.sdk.common;

import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.db.DatabaseTask;

import org.json.JSONObject;

class SaveConfigTask implements DatabaseTask {
    final StateStore stateStore;
    final JSONObject config;

    SaveConfigTask(StateStore stateStore, JSONObject config) {
        this.stateStore = stateStore;
        this.config = config;
    }

    @Override
    public Object perform(SQLiteDatabase db) {
        return save(db);
    }

    public Void save(SQLiteDatabase db) {
        stateStore.database.getStateTable().saveValue(db, "config", config.toString());
        return null;
    }
}
