package com.cybeto.sdk.common;

import com.cybeto.sdk.common.util.Logger;

class CloseDatabaseTask implements Runnable {
    final ConfigManager manager;

    CloseDatabaseTask(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Logger.debug(((ConfigManager) manager).logTag, "Closing DB...");
        ((ConfigManager) manager).database.close();
        Logger.debug(((ConfigManager) manager).logTag, "Closed DB");
    }
}
