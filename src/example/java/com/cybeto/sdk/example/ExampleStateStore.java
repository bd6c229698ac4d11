package com.cybeto.sdk.example;

import com.cybeto.sdk.common.AbstractDatabaseHelper;
import com.cybeto.sdk.common.StateStore;

/**
 * The caller's state store; the common one does all the work.
 */
public class ExampleStateStore extends StateStore {

    /**
     * Adds nothing to StateStore. It gives the caller a type of its own.
     */
    public ExampleStateStore(AbstractDatabaseHelper database) {
        super(database);
    }
}
