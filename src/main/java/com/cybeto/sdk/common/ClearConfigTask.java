/*
 * Database task that deletes only the stored configuration JSON under the "config" key. The
 * "configFetchTimestamp" value stays in place, and the task returns null.
 */
package com.cybeto.sdk.common;

import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.db.DatabaseTask;

class ClearConfigTask implements DatabaseTask {
    final StateStore stateStore;

    ClearConfigTask(StateStore stateStore) {
        this.stateStore = stateStore;
    }

    @Override
    public Object perform(SQLiteDatabase db) {
        return clear(db);
    }

    public Void clear(SQLiteDatabase db) {
        stateStore.database.getStateTable().deleteValue(db, "config");
        return null;
    }
}
