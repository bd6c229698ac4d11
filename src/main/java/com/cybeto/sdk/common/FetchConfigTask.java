/*
 * Stores a supplied configuration on the handler thread, then pushes its event settings into the
 * manager's EventTypes and reports it. ConfigManager.fetchConfig posts it. fetchAndStoreConfig
 * turns the configuration into JSON, parses it back with the current time, and saves both the JSON
 * and the time.
 */
package com.cybeto.sdk.common;

import com.cybeto.sdk.common.task.HandlerTaskFeedbackWrapper;
import com.cybeto.sdk.common.util.Logger;

class FetchConfigTask implements Runnable {

    final ConfigManager manager;
    final HandlerTaskFeedbackWrapper feedback;
    final AbstractConfiguration config;

    FetchConfigTask(ConfigManager manager, HandlerTaskFeedbackWrapper feedback, AbstractConfiguration config) {
        this.manager = manager;
        this.feedback = feedback;
        this.config = config;
    }

    @Override
    public void run() {
        Logger.debug(manager.logTag, "Fetching new config...");

        feedback.onStart();

        AbstractConfiguration newConfig = null;
        try {
            newConfig = manager.fetchAndStoreConfig(config);

        } catch (Exception ex) {
            Logger.error(manager.logTag, ex, "Error fetching new config");

            feedback.onError(ex);
            // Returning here keeps an error from also giving onCancel or onFinish. Nothing was
            // saved if toJson or parseConfig threw.
            return;
        }

        // Null means parseConfig returned null; the JSON and timestamp were already saved by then.
        if (newConfig == null) {
            Logger.warn(manager.logTag, "Fetching new config canceled: got null config");

            feedback.onCancel();

        } else {
            Logger.debug(manager.logTag, "Fetched new config {0}", newConfig);

            // communication is assigned in initCommunication, which must have run before a
            // non-null configuration gets here.
            manager.communication.setActiveEventGroups(newConfig.getActiveEventGroups());
            manager.communication.setEventsEnabled(newConfig.isEventsEnabled());
            manager.communication.setEventsIntervalSeconds(newConfig.getEventsIntervalSeconds());
            manager.communication.setReportingId(newConfig.getReportingId());
            manager.communication.setEventsBatchSize(newConfig.getEventsBatchSize());

            feedback.onFinish(newConfig);
        }
    }
}
