package com.cybeto.sdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.cybeto.sdk.common.event.EventTypes;
import com.cybeto.sdk.common.task.HandlerTaskFeedbackWrapper;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.common.util.Assertions;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

/**
 * Class that manages the fetch and caching of the configuration file. It also offers a generic API
 * to extensions to override in order to parse the config.
 * @param <T> the configuration type handled by the extension.
 */
public abstract class ConfigManager<T extends AbstractConfiguration> {

    /**
     * The current Android context.
     */
    Context context;

    /**
     * The ApiClient to be user by extensions.
     */
    BaseApiClient backendCommunication;

    /**
     * Database for application data.
     */
    AbstractDatabaseHelper database;

    /**
     * Store for various application data.
     */
    StateStore stateStore;

    /**
     * SDK Api Key.
     */
    private String apiKey;

    /**
     * Current Android device platform.
     */
    protected String platform = Utils.getPlatform();

    /**
     * Current user agent.
     */
    protected String userAgent;

    /**
     * Current SDK version.
     */
    private String sdkVersion;

    /**
     * Flag indicating if SDK events are enabled or disabled.
     */
    private boolean eventsEnabled;

    /**
     * Backend URL.
     */
    private String backendUrl;

    /**
     * Flag indicating whether SDK operations are paused.
     */
    private boolean paused = false;

    protected Handler handler;
    public EventTypes communication;

    public final String logTag = this.getClass().getName();

    /**
     * Called by the extension to initialize base properties.
     *
     * @param threadName Name to give to the internal thread that handles background job.
     */
    protected void init(String threadName) {

        // Context, apiKey, database and stateStore must be set through their setters before init
        // is called.
        Assertions.notNull(context, "context must not be null");
        Assertions.notEmpty(apiKey, "apiKey must not be empty");
        Assertions.notNull(database, "database must not be null");
        Assertions.notNull(stateStore, "stateStore must not be null");

        try {
            // Reading a system property can throw SecurityException, so the lookup is guarded.
            userAgent = System.getProperty("http.agent");
        } catch (Exception ex) {
            Logger.error(logTag, ex, "Exception retrieving user agent: {0}", ex.getMessage());
        } finally {
            // Runs even when the lookup threw, so userAgent always ends up non-null and at most
            // 10000 characters.
            if (userAgent == null || userAgent.length() > 10000) { // should not be longer than 10 KB
                userAgent = Utils.getPlatform();
            }
        }

        // Every task posted through handler runs on this single background thread, in posting
        // order.
        HandlerThread thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        Looper looper = thread.getLooper();
        this.handler = new Handler(looper);
    }

    /**
     * Extensions must call this manually (usually after calling init).
     */
    protected void initCommunication() {
        Assertions.notNull(backendCommunication, "backendCommunication must not be null");

        // Needs init to have run first and backendCommunication to be set; until then
        // communication is null and the config and refresh tasks would fail.
        communication = new EventTypes(getContext(), database, backendCommunication, stateStore, getSdkVersion());
    }

    /**
     * Must be called when the ConfigManager is no longer needed (e.g. when stopping the extension)
     */
    public void shutdown() {
        // The close task is queued before quitSafely, which runs the messages already pending, so
        // the database is closed before the thread ends.
        handler.post(new CloseDatabaseTask(this));
        handler.getLooper().quitSafely();
    }

    /**
     * On the internal thread, converts the given configuration to JSON, parses and stores it,
     * updates the event settings and passes the resulting configuration to the caller.
     *
     * @param defaultConfig The configuration to store.
     * @param taskFeedback The TaskFeedback instance to notify the caller of the task's progress.
     */
    public void fetchConfig(T defaultConfig, TaskFeedback<T> taskFeedback) {
        HandlerTaskFeedbackWrapper<T> handlerTaskFeedback = new HandlerTaskFeedbackWrapper<T>(taskFeedback);
        // The wrapper is created on the calling thread; the store and parse work happens on the
        // background thread.
        handler.post(new FetchConfigTask(this, handlerTaskFeedback, defaultConfig));
    }

    public void pingServer(AbstractConfiguration defaultConfig) {
        handler.post(new PingServerTask(this, defaultConfig));
    }

    /**
     * Runs on the calling thread and may block on the database. Returns null when nothing is
     * stored.
     */
    public T fetchConfigNow() throws Exception {
        JSONObject configObj = getStateStore().loadConfig();
        if (configObj == null) {
            return null;
        }
        long timestamp = getStateStore().loadConfigFetchTimestamp();
        // The stored fetch timestamp is passed along, or 0 when none was saved.
        return parseConfig(configObj, timestamp);
    }

    protected T fetchAndStoreConfig(T defaultConfig) throws Exception {
        JSONObject configObj = toJson(defaultConfig);
        // Parsing happens before either save, so a config that fails to parse is never stored.
        long configTimestamp = System.currentTimeMillis();
        T config = parseConfig(configObj, configTimestamp);
        // The config and its timestamp are two separate writes; a failure between them leaves the
        // old timestamp in place.
        getStateStore().saveConfig(configObj);
        getStateStore().saveConfigFetchTimestamp(configTimestamp);
        return config;
    }

    /**
     * Refreshes the configuration if the event communication reports that it is needed.
     */
    public void refreshConfig() {
        refreshConfigIfNeeded(false);
    }

    /**
     * When shouldRefreshConfig approves, RefreshConfigTask posts this again with force true,
     * queueing another check.
     */
    public void refreshConfigIfNeeded(boolean force) {
        handler.post(new RefreshConfigTask(this, force));
    }

    public void fetchAdvertisingInfo(boolean persist,
            TaskFeedback<AdvertisingIdClient.Info> taskFeedback) {
        HandlerTaskFeedbackWrapper<AdvertisingIdClient.Info> handlerTaskFeedback =
                new HandlerTaskFeedbackWrapper<AdvertisingIdClient.Info>(taskFeedback);
        // With persist true, a freshly retrieved id and opt-out flag overwrite the stored copies.
        handler.post(new FetchAdvertisingInfoTask(this, handlerTaskFeedback, persist));
    }

    // HTTP CALL STUFF

    /**
     * Returns the endpoint url; this has to be implemented by extensions.
     *
     * @return Endpoint url string.
     */
    public abstract String getEndpointUrl();

    // CONFIG FETCH STUFF

    /**
     * Called when Google Play Services is not available.
     *
     * @param errorCode result of GooglePlayServicesUtil.isGooglePlayServicesAvailable
     */
    protected abstract void handlePlayServicesError(int errorCode);

    /**
     * Called by the extension to parse a specific configuration type.
     *
     * @param json the configuration JSON
     * @param timestamp the configuration fetch timestamp
     * @return the configuration instance
     * @throws Exception with a human-understandable message.
     */
    protected abstract T parseConfig(JSONObject json, long timestamp) throws Exception;

    /**
     * Called by the extension to convert the config object to JSON.
     *
     * @param config the configuration to convert
     * @return the JSON object of the configuration
     * @throws Exception if the conversion fails
     */
    protected abstract JSONObject toJson(T config) throws Exception;

    // GETTERS AND SETTERS

    /**
     * Returns the current Android context.
     *
     * @return the android context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Sets the current Android context.
     *
     * @param context Current Android context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the SDK Api Key.
     *
     * @return The SDK Api Key.
     */
    public String getApiKey() {
        return apiKey;
    }

    /**
     * Sets the SDK Api Key.
     *
     * @param apiKey SDK Api Key.
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Gets the current SDK version.
     *
     * @return string: The current SDK version.
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Sets the current SDK version.
     *
     * @param sdkVersion The current SDK version.
     */
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Checks if SDK events are enabled or disabled.
     *
     * @return boolean: True if SDK events are enabled, false otherwise.
     */
    public boolean isEventsEnabled() {
        return eventsEnabled;
    }

    /**
     * Sets whether the SDK events are enabled or not.
     *
     * @param eventsEnabled True to allow SDK events.
     */
    public void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
    }

    /**
     * Returns the backend URL.
     *
     * @return the backend URL.
     */
    public String getBackendUrl() {
        return backendUrl;
    }

    /**
     * Sets the backend URL and passes it on to the backend communication, if set.
     *
     * @param backendUrl Backend URL.
     */
    public void setBackendUrl(String backendUrl) {
        this.backendUrl = backendUrl;
        if (backendCommunication != null) {
            // Only forwarded when a client is already set; a client set later does not receive an
            // earlier URL.
            backendCommunication.setBaseUrl(backendUrl);
        }
    }

    /**
     * Returns the database for application data.
     *
     * @return Database for application data.
     */
    public AbstractDatabaseHelper getDatabase() {
        return database;
    }

    /**
     * Sets the database for application data.
     *
     * @param database Database for application data.
     */
    public void setDatabase(AbstractDatabaseHelper database) {
        this.database = database;
    }

    /**
     * Gets the store for various application data.
     *
     * @return Store for various application data.
     */
    public StateStore getStateStore() {
        return stateStore;
    }

    /**
     * Sets the store for various application data.
     *
     * @param stateStore Store for various application data.
     */
    public void setStateStore(StateStore stateStore) {
        this.stateStore = stateStore;
    }

    /**
     * Returns the ApiClient used to communicate with the backend.
     * @return ApiClient used to communicate with the backend.
     */
    public BaseApiClient getBackendCommunication() {
        return backendCommunication;
    }

    /**
     * Sets the Api client to be used to communicate with the backend.
     * @param backendCommunication Api client to be used to communicate with the backend.
     */
    public void setBackendCommunication(BaseApiClient backendCommunication) {
        this.backendCommunication = backendCommunication;
    }

    /**
     * Gets the current Android device platform.
     *
     * @return string: The current Android device Platform.
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Sets the current Android device platform.
     *
     * @param platform The current Android device Platform.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Returns true if SDK operations should be paused.
     *
     * @return true if SDK operations should be paused.
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Sets whether to pause SDK operations.
     *
     * @param paused True to pause SDK operations.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

}
