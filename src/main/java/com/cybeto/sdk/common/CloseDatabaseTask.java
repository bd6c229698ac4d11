/*
 * Closes the manager's database on the handler thread, logging before and after.
 * ConfigManager.shutdown posts it right before quitting the looper.
 */
package com.cybeto.sdk.common;

import com.cybeto.sdk.common.util.Logger;

class CloseDatabaseTask implements Runnable {
    final ConfigManager manager;

    CloseDatabaseTask(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Logger.debug(manager.logTag, "Closing DB...");
        manager.database.close();
        Logger.debug(manager.logTag, "Closed DB");
    }
}
