/*
 * On the handler thread, pings the backend when four conditions hold: the device is online, the
 * HTTP fallback URL is enabled, the configuration is enabled, and the retry interval has passed
 * since the stored timestamp.
 */
package com.cybeto.sdk.common;

import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.SharedPreferencesHelper;
import com.cybeto.sdk.common.util.Utils;

import java.util.concurrent.TimeUnit;

class PingServerTask implements Runnable {
    final ConfigManager manager;
    final AbstractConfiguration config;

    PingServerTask(ConfigManager manager, AbstractConfiguration config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public void run() {
        long timestamp = SharedPreferencesHelper
                .getDefaultHttpRetryIntervalTimestamp(manager.context);
        Logger.debug(manager.logTag, "Checking if we should ping the server");
        // The checks short-circuit in order. Elapsed time is cut down to whole seconds and must
        // exceed the interval. With 60 seconds, 90,000 ms pings but 60,999 ms does not.
        if (Utils.isOnline(manager.context) &&
                SharedPreferencesHelper.isHttpFallbackUrlEnabled(manager.context) &&
                config.isEnabled() &&
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - timestamp) >
                        config.getDefaultHttpRetryIntervalSecs())

        {
            manager.backendCommunication.ping();
        }
    }
}
