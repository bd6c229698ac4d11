/*
 * Parses a configuration JSON object into immutable settings, falling back to defaults for
 * optional keys, and offers a static helper that moves icon URLs between their https hosts and
 * http fallback hosts. The constructor reads each value once and stores it. Event groups are kept
 * only when the configuration is enabled. Subclasses supply the rest of the configuration and the
 * fetch time.
 */
package com.cybeto.sdk.common;

import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractConfiguration {

    private static final String ENABLED_KEY = "enabled";

    private static final String LAST_RESPONSE_TS_KEY = "lastResponseTs";

    private static final String REFRESH_INTERVAL_KEY = "refreshInterval";

    private static final String ACTIVE_EVENT_GROUPS_KEY = "activeEventGroups";

    private final static String EVENTS_ENABLED_KEY = "eventsEnabled";

    private final static String EVENTS_INTERVAL_KEY = "eventsIntervalSeconds";

    private final static String EVENTS_BATCH_SIZE_KEY = "eventsBatchSize";

    private final static String REPORTING_ID_KEY = "reportingId";

    private static final String RETRY_INTERVAL_KEY = "defaultHttpRetryIntervalSecs";

    private static final String DISABLED_REASON_KEY = "disabledReason";

    private static final String LIB_VERSION_KEY = "bee7LibVersion";

    protected static final String STORAGE_URL = "https://storage.googleapis.com";

    protected static final String STG_PROXY_URL = "http://stg-proxy.cybeto.com";

    protected static final String CDN_URL = "https://cdn.cybeto.com";

    protected static final String CDN_HTTP_URL = "http://cdn.cybeto.com";

    private final long fetchTimestamp;

    private final boolean enabled;

    private final long configurationTimestamp;

    private final int refreshIntervalSeconds;

    private final int eventsIntervalSeconds;

    private final boolean eventsEnabled;

    private final int eventsBatchSize;

    private final int defaultHttpRetryIntervalSecs;

    private final String libVersion;

    private final String disabledReason;

    private final Set<EventGroup> activeEventGroups;

    private final String reportingId;


    /**
     * The enabled, lastResponseTs and refreshInterval keys are required: the getBoolean, getLong
     * and getInt calls throw JSONException when they are missing, so construction fails outright.
     */
    public AbstractConfiguration(JSONObject json, long fetchTimestamp) throws JSONException {
        this.fetchTimestamp = fetchTimestamp;

        enabled = json.getBoolean(ENABLED_KEY);
        configurationTimestamp = json.getLong(LAST_RESPONSE_TS_KEY);
        refreshIntervalSeconds = json.getInt(REFRESH_INTERVAL_KEY);
        // Optional values fall back to defaults: a 60 second event interval, events off, and
        // batches of 100.
        eventsIntervalSeconds = json.optInt(EVENTS_INTERVAL_KEY, 60);
        eventsEnabled = json.optBoolean(EVENTS_ENABLED_KEY, false);
        eventsBatchSize = json.optInt(EVENTS_BATCH_SIZE_KEY, 100);
        // 1 * 24 * 3600 gives 86400 seconds.
        defaultHttpRetryIntervalSecs = json.optInt(RETRY_INTERVAL_KEY, 1 * 24 * 3600); // default to 24 hours
        libVersion = json.optString(LIB_VERSION_KEY, "");
        Collection<EventGroup> groups = new ArrayList<EventGroup>(1);
        // A disabled configuration never reads its event groups, so its active set stays empty.
        if (enabled) {
            List<String> list = Utils.convertToStrings(json, ACTIVE_EVENT_GROUPS_KEY);
            if (list == null || list.isEmpty()) {
                // A missing or empty list from the JSON leaves no active groups.
                groups = new ArrayList<EventGroup>(); // Empty!
            } else {
                for (String eg : list) {
                    try {
                        // Names that do not match an enum constant make valueOf throw; that group
                        // is logged and skipped, and the remaining names are still parsed.
                        groups.add(EventGroup.valueOf(eg));
                    } catch (Exception x) {
                        Logger.debug("AbstractConfiguration", "Failed to parse event group:" + eg);
                    }
                }
            }
            // Enabled configurations always get an empty reason, whatever the JSON holds.
            disabledReason = "";
        } else {
            disabledReason = json.optString(DISABLED_REASON_KEY, "");
        }

        // Copying into a HashSet collapses duplicate group names. For example, ["GMS","GMS"]
        // becomes a single GMS entry.
        activeEventGroups = new HashSet<EventGroup>(groups);

        reportingId = json.optString(REPORTING_ID_KEY, "");
    }

    public long getFetchTimestamp() {
        return fetchTimestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getConfigurationTimestamp() {
        return configurationTimestamp;
    }

    public int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }

    public int getEventsIntervalSeconds() {
        return eventsIntervalSeconds;
    }

    public boolean isEventsEnabled() {
        return eventsEnabled;
    }

    public Set<EventGroup> getActiveEventGroups() {
        return activeEventGroups;
    }

    public int getEventsBatchSize() {
        return eventsBatchSize;
    }

    public String getReportingId() {
        return reportingId;
    }

    public int getDefaultHttpRetryIntervalSecs() {
        return defaultHttpRetryIntervalSecs;
    }

    public String getDisabledReason() {
        return disabledReason;
    }

    public String getLibVersion() {
        return libVersion;
    }

    public static enum EventGroup {
        REWARD, CLIENT_SERVICE, OFFERING, CLICK_URL, GMS, PUBLISHER_SESSION, ADVERTISER_SESSION, VIDEO_PREQUALIFICATION,
        VIDEO_PREQUALIFICATION_EXTRAS, BANNER_NOTIFICATION, OFFERING_EXTRAS_1, OFFERING_EXTRAS_2, REENGAGEMENT, REENGAGEMENT_EXTRAS, VIDEO_AD_UNIT,
    }

    public enum ActionType {
        LOCAL_SYNC, LOCAL_ASYNC, SERVER_ASYNC, LOCAL_REWARDING_CLICK, LOCAL_REWARDING_CLICK_SVC
    }

    /**
     * Swaps the icon host between the https and http fallback hosts if needed
     *
     * @param mIcons
     * @param httpRetryActive
     * @throws MalformedURLException
     */
    public static void correctIconsHostUrl(Map<String, URL> mIcons, boolean httpRetryActive) throws MalformedURLException {
        // A null map is a no-op.
        if (mIcons != null) {
            for (String key : mIcons.keySet()) {

                URL iconUrl = mIcons.get(key);
                String iconSpec = iconUrl.toString();
                boolean isChanged = false;
                // Only the first matching prefix is rewritten and the rest of the URL is kept.
                // With retry active, storage host + "/b/i.png" becomes proxy host + "/b/i.png".
                // With retry off, a proxy URL is turned back into a storage URL.
                if (iconSpec.startsWith(STORAGE_URL)) {
                    if (httpRetryActive) {
                        iconSpec = STG_PROXY_URL + iconSpec.substring(STORAGE_URL.length());
                        isChanged = true;
                    }
                } else if (iconSpec.startsWith(STG_PROXY_URL)) {
                    if (!httpRetryActive) {
                        iconSpec = STORAGE_URL + iconSpec.substring(STG_PROXY_URL.length());
                        isChanged = true;
                    }
                } else if (iconSpec.startsWith(CDN_URL)) {
                    if (httpRetryActive) {
                        iconSpec = CDN_HTTP_URL + iconSpec.substring(CDN_URL.length());
                        isChanged = true;
                    }
                }


                if (isChanged) {

                    // The key already exists, so put only replaces its value during the key
                    // iteration.
                    mIcons.put(key, new URL(iconSpec));
                }
            }
        }
    }

}
