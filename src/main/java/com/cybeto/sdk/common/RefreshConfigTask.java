/*
 * On the handler thread, when EventTypes says a refresh is needed, posts another forced refresh
 * task through refreshConfigIfNeeded.
 */
package com.cybeto.sdk.common;

class RefreshConfigTask implements Runnable {
    final ConfigManager manager;
    final boolean force;

    RefreshConfigTask(ConfigManager manager, boolean force) {
        this.manager = manager;
        this.force = force;
    }

    @Override
    public void run() {
        if (manager.communication.shouldRefreshConfig(force)) {
            manager.refreshConfigIfNeeded(true);
        }
    }
}
