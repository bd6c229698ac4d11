/*
 * Creates and upgrades the tracking database. Creation builds the schema migrator's table and a
 * "state" table named after the client table. Upgrades run the schema migrator steps that the
 * stored version still lacks. The migrator and the state table definition are exposed so that
 * other code can work with the same schema objects.
 */
package com.cybeto.sdk.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.db.DatabaseHelperBase;
import com.cybeto.sdk.common.db.TableDefinition;
import com.cybeto.sdk.common.event.SchemaMigrator;
import com.cybeto.sdk.common.util.Logger;

/**
 * Common part of database creation and upgrading for tracking database.
 * 
 */
public abstract class AbstractDatabaseHelper extends DatabaseHelperBase {

    private static final String LOG_TAG = AbstractDatabaseHelper.class.getName();

    private final SchemaMigrator schemaMigrator = new SchemaMigrator();

    private final TableDefinition stateTable;

    public AbstractDatabaseHelper(Context context, String databaseName, int dbCurrentVersion, String clientTableName) {
        super(context, databaseName, dbCurrentVersion);
        stateTable = new TableDefinition("state", clientTableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The name and version are placeholders {0} and {1} that the logger fills in.
        Logger.debug(LOG_TAG, "Creating DB named {0} version={1}...", getDatabaseName(), getDatabaseVersion());
        schemaMigrator.createTable(db);
        stateTable.create(db);
        Logger.debug(LOG_TAG, "Created DB");
    }
    
    public SchemaMigrator getSchemaMigrator() {
    	return schemaMigrator;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        // Each branch tests an exact starting version, so at most one branch runs per upgrade.
        // That branch runs every later step itself: an upgrade from 2 to 5 calls
        // upgradeToVersion3, 4 and 5 in that order. Starting at 1 only calls createTable.
        if (fromVersion == 1 && toVersion >= 2) {
            schemaMigrator.createTable(db);
        }

        if (fromVersion == 2 && toVersion >= 3) {
            schemaMigrator.upgradeToVersion3(db);
            schemaMigrator.upgradeToVersion4(db);
            schemaMigrator.upgradeToVersion5(db);
        }

        if (fromVersion == 3 && toVersion >= 4) {
            schemaMigrator.upgradeToVersion4(db);
            schemaMigrator.upgradeToVersion5(db);
        }

        if (fromVersion == 4 && toVersion >= 5) {
            schemaMigrator.upgradeToVersion5(db);
        }
    }

    public TableDefinition getStateTable() {
        return stateTable;
    }
}
