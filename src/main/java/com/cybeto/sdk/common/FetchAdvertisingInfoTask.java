/*
 * Gets the Google advertising ID on the handler thread and reports it through the feedback
 * wrapper; ConfigManager.fetchAdvertisingInfo posts it. A live result can be persisted to
 * StateStore. When no live result is obtained, a stored non-empty ID with its stored opt-out flag
 * is reported as finished. Otherwise the task ends in onCancel, or in onError if an exception was
 * thrown.
 */
package com.cybeto.sdk.common;

import com.cybeto.sdk.common.task.HandlerTaskFeedbackWrapper;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

class FetchAdvertisingInfoTask implements Runnable {
    final ConfigManager manager;
    final HandlerTaskFeedbackWrapper feedback;
    final boolean persist;

    FetchAdvertisingInfoTask(ConfigManager manager, HandlerTaskFeedbackWrapper feedback,
            boolean persist) {
        this.manager = manager;
        this.feedback = feedback;
        this.persist = persist;
    }

    @Override
    public void run() {
        Logger.debug(manager.logTag, "Retrieving advertising info...");
        feedback.onStart();
        try {
            AdvertisingIdClient.Info info = null;
            int status =
                    GooglePlayServicesUtil.isGooglePlayServicesAvailable(manager.context);
            // Only a SUCCESS status queries the ID. Any other status goes to the extension's
            // handlePlayServicesError, and info stays null.
            if (status == ConnectionResult.SUCCESS) {
                info = AdvertisingIdClient.getAdvertisingIdInfo(manager.context);
            } else {
                //Google Play Services is not available entirely.
                manager.handlePlayServicesError(status);
            }
            // Reached both when Play Services is unavailable and when getAdvertisingIdInfo gave
            // null. Without a stored ID the caller gets onCancel, not onError.
            if (info == null) {
                Logger.error(manager.logTag,
                        "Google Play Service not available: {0}", status);
                String advertisingId = manager.stateStore.loadAdvertisingId();
                if (Utils.hasText(advertisingId)) {
                    boolean optOut = manager.stateStore.loadAdvertisingOptOut();
                    info = new AdvertisingIdClient.Info(advertisingId, optOut);
                    feedback.onFinish(info);
                } else {
                    feedback.onCancel();
                }
            } else {
                Logger.debug(manager.logTag, "Retrieved advertising id: {0}",
                        info.getId());
                // Persisting stores the limit-ad-tracking flag as the opt-out. A later fallback
                // then rebuilds an equal Info from the two stored keys.
                if (persist) {
                    manager.stateStore.saveAdvertisingId(info.getId());
                    manager.stateStore
                            .saveAdvertisingOptOut(info.isLimitAdTrackingEnabled());
                }
                feedback.onFinish(info);
            }
        } catch (Exception ex) {
            // Any exception from the Play Services calls or the store reads and writes above ends
            // up here.
            Logger.error(manager.logTag, ex, "Failed to get advertising info");
            // A failed fallback read also reports the original exception.
            try {
                String advertisingId = manager.stateStore.loadAdvertisingId();
                // Fall back to loaded advertising id
                if (Utils.hasText(advertisingId)) {
                    boolean optOut = manager.stateStore.loadAdvertisingOptOut();
                    AdvertisingIdClient.Info info = new AdvertisingIdClient.Info(advertisingId, optOut);
                    feedback.onFinish(info);
                } else {
                    // With no stored id the caller receives the original exception.
                    feedback.onError(ex);
                }
            } catch (Exception loadEx) {
                feedback.onError(ex);
            }
        }
    }
}
