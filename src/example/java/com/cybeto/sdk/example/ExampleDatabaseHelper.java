package com.cybeto.sdk.example;

import android.content.Context;

import com.cybeto.sdk.common.AbstractDatabaseHelper;

/**
 * The caller's tracking database, at the latest schema version.
 */
public class ExampleDatabaseHelper extends AbstractDatabaseHelper {

    /**
     * Each raise needs a matching SchemaMigrator upgrade step. Version 5 has the latest columns.
     */
    public static final int VERSION = 5;

    public ExampleDatabaseHelper(Context context) {
        super(context, "example.db", VERSION, "example_state");
    }
}
