package com.cybeto.sdk.common.event;

import android.content.Context;

import com.cybeto.sdk.common.AbstractConfiguration;
import com.cybeto.sdk.common.AbstractDatabaseHelper;
import com.cybeto.sdk.common.BaseApiClient;
import com.cybeto.sdk.common.StateStore;
import com.cybeto.sdk.common.util.Logger;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The SDK's event communication: the event types, the event settings taken from the latest
 * configuration, and the check whether that configuration is due for a refresh.
 */
public class EventTypes {

    public enum EventType {
        CLIENT_PUBLISHER_SESSION, CLIENT_ADVERTISER_SESSION
    }

    /** The key under which a stored configuration keeps its refresh interval in seconds. */
    private static final String REFRESH_INTERVAL_KEY = "refreshInterval";

    private final String logTag = EventTypes.class.getName();

    private final StateStore stateStore;

    /**
     * The fields are set and read on different threads. Until set, they are empty, false, 0 or
     * null.
     */
    private volatile Set<AbstractConfiguration.EventGroup> activeEventGroups = Collections.emptySet();

    private volatile boolean eventsEnabled;

    private volatile int eventsIntervalSeconds;

    private volatile String reportingId;

    private volatile int eventsBatchSize;

    /**
     * Of its collaborators, only the state store is used here: it holds the configuration that
     * {@link #shouldRefreshConfig} checks.
     */
    public EventTypes(Context context, AbstractDatabaseHelper database, BaseApiClient apiClient,
            StateStore stateStore, String sdkVersion) {
        this.stateStore = stateStore;
    }

    /**
     * An unforced check answers true when no configuration is stored, or when the stored one is
     * older than its refresh interval. The forced pass that follows is for extensions to fetch
     * in; here it answers false, which ends the check.
     */
    public boolean shouldRefreshConfig(boolean force) {
        if (force) {
            return false;
        }
        try {
            JSONObject config = stateStore.loadConfig();
            if (config == null) {
                return true;
            }
            // Example: refreshInterval 3600 gives 3,600,000 ms. A configuration fetched 3,700,000
            // ms ago is due. One exactly 3,600,000 ms old is not, because the test is strict. A
            // clock set back gives a negative age, which is never due.
            long age = System.currentTimeMillis() - stateStore.loadConfigFetchTimestamp();
            // getInt throws when the key is missing or not a number, which lands in the catch
            // below.
            return age > TimeUnit.SECONDS.toMillis(config.getInt(REFRESH_INTERVAL_KEY));
        } catch (Exception ex) {
            Logger.error(logTag, ex, "Failed to check the stored configuration");
            // A failure counts as due, so a stored configuration that can't be read leads to a
            // refresh rather than being kept.
            return true;
        }
    }

    public Set<AbstractConfiguration.EventGroup> getActiveEventGroups() {
        return activeEventGroups;
    }

    public void setActiveEventGroups(Set<AbstractConfiguration.EventGroup> activeEventGroups) {
        // The set is held as given, not copied. Readers get the whole old set or the whole new
        // one.
        this.activeEventGroups = activeEventGroups;
    }

    public boolean isEventsEnabled() {
        return eventsEnabled;
    }

    public void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
    }

    public int getEventsIntervalSeconds() {
        return eventsIntervalSeconds;
    }

    public void setEventsIntervalSeconds(int eventsIntervalSeconds) {
        this.eventsIntervalSeconds = eventsIntervalSeconds;
    }

    public String getReportingId() {
        return reportingId;
    }

    public void setReportingId(String reportingId) {
        this.reportingId = reportingId;
    }

    public int getEventsBatchSize() {
        return eventsBatchSize;
    }

    public void setEventsBatchSize(int eventsBatchSize) {
        this.eventsBatchSize = eventsBatchSize;
    }
}
