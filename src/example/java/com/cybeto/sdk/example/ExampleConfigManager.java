package com.cybeto.sdk.example;

import android.content.Context;

import com.cybeto.sdk.common.Bee7;
import com.cybeto.sdk.common.ConfigManager;
import com.cybeto.sdk.common.ConfigRefresher;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.common.util.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The caller's configuration manager. It has no server of its own to fetch from: a forced refresh
 * stores its default configuration again.
 */
public class ExampleConfigManager extends ConfigManager<ExampleConfiguration> implements ConfigRefresher {

    private final ExampleConfiguration defaultConfig;

    /**
     * Told how a refresh started by a due {@link #refreshConfig()} check ends; set it before
     * calling refreshConfig.
     */
    public TaskFeedback<ExampleConfiguration> refreshFeedback;

    /**
     * The database and state store are set before init. The api client is built after init and
     * gets userAgent as it stands then.
     */
    public ExampleConfigManager(Context context, String apiKey, ExampleConfiguration defaultConfig) {
        this.defaultConfig = defaultConfig;
        setContext(context);
        setApiKey(apiKey);
        setSdkVersion(Bee7.LIB_VERSION);
        ExampleDatabaseHelper database = new ExampleDatabaseHelper(context);
        setDatabase(database);
        setStateStore(new ExampleStateStore(database));
        init("ExampleSdk");
        setBackendCommunication(new ExampleApiClient(context, apiKey, userAgent));
        initCommunication();
    }

    @Override
    public void refreshConfigIfNeeded(boolean force) {
        // A forced refresh reports to refreshFeedback, which stays null unless the caller sets it
        // first.
        if (force) {
            forceRefresheConfiguration(refreshFeedback);
        } else {
            super.refreshConfigIfNeeded(false);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void forceRefresheConfiguration(TaskFeedback feedback) {
        // Nothing is fetched. The default configuration goes through fetchConfig again. The
        // feedback is raw, so its result type is unchecked.
        fetchConfig(defaultConfig, feedback);
    }

    /**
     * Waits until the SDK thread has run every task posted to it so far.
     */
    public void awaitIdle() throws InterruptedException {
        // The handler runs posted tasks in order, so countDown runs only after everything posted
        // before it.
        CountDownLatch done = new CountDownLatch(1);
        handler.post(done::countDown);
        // The wait gives up after 10 seconds, and the timeout is ignored. The method then returns
        // even if the thread is still busy.
        done.await(10, TimeUnit.SECONDS);
    }

    @Override
    public String getEndpointUrl() {
        return getBackendCommunication().getActiveBaseUrl();
    }

    @Override
    protected void handlePlayServicesError(int errorCode) {
        // Only logged; the manager carries on without Play services.
        Logger.warn(logTag, "Google Play services unavailable: {0}", errorCode);
    }

    @Override
    protected ExampleConfiguration parseConfig(JSONObject json, long timestamp) throws Exception {
        return new ExampleConfiguration(json, timestamp);
    }

    @Override
    protected JSONObject toJson(ExampleConfiguration config) {
        return config.toJson();
    }
}
