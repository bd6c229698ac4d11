package com.cybeto.sdk.common;

import com.cybeto.sdk.common.util.Assertions;
import com.cybeto.sdk.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for storing various values in a persistent store. Currently uses an SQLite DB. Data is
 * organized in a key-value store structure.
 */
public abstract class StateStore {

    /**
     * These key names must match the literals used by the load, save and clear tasks, which repeat
     * them rather than reading these constants.
     */
    private static final String CONFIG_KEY = "config";
    private static final String CONFIG_FETCH_TIMESTAMP_KEY = "configFetchTimestamp";
    private static final String EVENTS_SEND_TIMESTAMP_KEY = "eventsSendTimestamp";
    private static final String ADVERTISING_ID_KEY = "advertisingId";
    private static final String ADVERTISING_OPT_OUT_KEY = "advertisingOptOut";

    /**
     * Uses the runtime class name, so each concrete subclass logs under its own tag.
     */
    public final String logTag = this.getClass().getName();

    final AbstractDatabaseHelper database;

    public StateStore(AbstractDatabaseHelper database) {
        this.database = database;
    }

    /**
     * Clears the configuration data.
     */
    protected void clearConfig() {
        Logger.debug(logTag, "Clearing configuration...");

        database.execute(new ClearConfigTask(this));

        Logger.debug(logTag, "Cleared configuration");
    }

    /**
     * NOTE: Some operations in the method might be blocking.
     * Loads the stored configuration data.
     *
     * @return the {@link JSONObject} object parsed from the stored string, or null if not yet set.
     */
    public JSONObject loadConfig() throws SdkRuntimeException, JSONException {
        Logger.debug(logTag, "Loading configuration...");

        // Returns null when no config row exists; an existing row the table reports as invalid
        // raises SdkRuntimeException instead.
        String json = database.execute(new LoadConfigTask(this));

        Logger.debug(logTag, "Loaded configuration: {0}", json);

        // A stored string that is not valid JSON throws JSONException here rather than returning
        // null.
        return json == null ? null : new JSONObject(json);
    }

    /**
     * Stores the configuration data as a JSON object.
     *
     * @param config JSON Object to be stored.
     */
    public void saveConfig(JSONObject config) {
        Logger.debug(logTag, "Saving configuration {0}...", config);

        database.execute(new SaveConfigTask(this, config));

        Logger.debug(logTag, "Saved configuration");
    }

    /**
     * Load the configuration fetch timestamp.
     *
     * @return the long representation of configuration fetch timestamp.
     */
    public long loadConfigFetchTimestamp() throws SdkRuntimeException {
        Logger.debug(logTag, "Loading configuration fetch timestamp...");

        // The timestamp is kept as a decimal string, as written by Long.toString on save.
        String timestampStr = database.execute(new LoadConfigFetchTimestampTask(this));

        Logger.debug(logTag, "Loaded configuration fetch timestamp: {0}", timestampStr);

        // A missing value reads as 0, so callers see "never fetched"; a non-numeric string throws
        // NumberFormatException.
        return timestampStr == null ? 0 : Long.parseLong(timestampStr);
    }

    /**
     * Stores the configuration fetch timestamp.
     *
     * @param timestamp Configuration fetch timestamp to be stored.
     */
    public void saveConfigFetchTimestamp(long timestamp) {
        Logger.debug(logTag, "Saving configuration fetch timestamp {0}...", timestamp);

        database.execute(new SaveConfigFetchTimestampTask(this, timestamp));

        Logger.debug(logTag, "Saved configuration fetch timestamp");
    }

    /**
     * Loads the tracking events send timestamp.
     *
     * @return the stored timestamp, or 0 if not yet set.
     */
    public long loadEventsSendTimestamp() throws SdkRuntimeException {
        Logger.debug(logTag, "Loading tracking events send timestamp...");

        String timestampStr = database.execute(new LoadEventsSendTimestampTask(this));

        Logger.debug(logTag, "Loaded tracking events send timestamp: {0}", timestampStr);

        // A missing value reads as 0; for example a stored "1500" returns 1500, and a non-numeric
        // string throws NumberFormatException.
        return timestampStr == null ? 0 : Long.parseLong(timestampStr);
    }

    /**
     * Stores the tracking events send timestamp.
     *
     * @param timestamp Tracking events send timestamp to be stored.
     */
    public void saveEventsSendTimestamp(long timestamp) {
        Logger.debug(logTag, "Saving tracking events send timestamp {0}...", timestamp);

        database.execute(new SaveEventsSendTimestampTask(this, timestamp));

        Logger.debug(logTag, "Saved tracking events send timestamp");
    }

    /**
     * Loads the advertising id.
     *
     * @return the stored advertising id, or null if not yet set.
     */
    public String loadAdvertisingId() throws SdkRuntimeException {
        Logger.debug(logTag, "Loading advertising ID...");

        String advertisingId = database.execute(new LoadAdvertisingIdTask(this));

        Logger.debug(logTag, "Loaded advertising ID: {0}", advertisingId);

        return advertisingId;
    }

    /**
     * Stores the advertising id.
     *
     * @param advertisingId Advertising id to be stored.
     */
    public void saveAdvertisingId(String advertisingId) {
        // Empty ids are rejected before reaching the database, so a stored id always has text.
        Assertions.notEmpty(advertisingId, "advertisingId must not be empty");

        Logger.debug(logTag, "Saving advertising ID {0}...", advertisingId);

        database.execute(new SaveAdvertisingIdTask(this, advertisingId));

        Logger.debug(logTag, "Saved advertising ID");
    }

    /**
     * Loads advertising optout flag.
     *
     * @return the stored advertising optout flag, false if not yet set.
     */
    public boolean loadAdvertisingOptOut() throws SdkRuntimeException {
        Logger.debug(logTag, "Loading advertising optout...");
        String optOutStr = database.execute(new LoadAdvertisingOptOutTask(this));

        Logger.debug(logTag, "Loaded advertising optOut: {0}", optOutStr);

        // Boolean.parseBoolean returns true only for "true" ignoring case; any other stored text,
        // or no row, gives false.
        return optOutStr == null ? false : Boolean.parseBoolean(optOutStr);
    }

    /**
     * Stores advertising optout flag.
     *
     * @param optOut Advertising optout flag to be stored.
     */
    public void saveAdvertisingOptOut(boolean optOut) {
        Logger.debug(logTag, "Saving advertising optOut {0}...", optOut);

        database.execute(new SaveAdvertisingOptOutTask(this, optOut));

        Logger.debug(logTag, "Saved advertising optOut");
    }
}
