/*
 * Base HTTP client for the SDK backend. It builds signed query strings, posts tracking events as
 * JSON, and pings the server to decide whether to use http fallback hosts. All requests go through
 * executeRequestChecked, which sets gzip and User-Agent headers, turns connection failures into
 * HttpsException or IOException, and rejects non-2xx responses. A fallback flag kept through
 * SharedPreferencesHelper is shared state. ping and failed requests set it, and getActiveBaseUrl
 * and getEventsBaseUrl read it to pick hosts. A preferences flag records whether the move to the
 * advertising id is done.
 */
package com.cybeto.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.cybeto.sdk.common.event.EventTypes;
import com.cybeto.sdk.common.event.TrackingEvent;
import com.cybeto.sdk.common.util.Assertions;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.SharedPreferencesHelper;
import com.cybeto.sdk.common.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApiClient {

    /**
     * Base URLs starting with this prefix are the ones swapped for the dev fallback host when the
     * dev backend and the fallback flag are both on.
     */
    protected static final String SDK_HOST_PREFIX = "https://sdk-";

    /**
     * Paths end with "?" because appendQueryParams starts every parameter with "&".
     */
    protected final static String DEVICES_PATH = "/rest/publisher/v4/devices/?";

    protected final static String EVENTS_PATH = "/rest/event/v3/events/?";

    protected final static String PUBLISHER_SVC_PATH = "/rest/publisher/v3/svc/?";

    private static final String API_URL = "https://api.cybeto.com";

    private static final String PROXY_URL = "http://api-proxy.cybeto.com";

    private static final String DEV_SDK_URL = "https://sdk-dot-event-dot-appetite-v1.appspot.com";
    
    private static final String DEV_PROXY_URL = "http://dev-proxy.cybeto.com";

    protected final static int TIMEOUT_MS = 30000;

    private final DefaultHttpClient httpClient;

    private final String packageName;

    private final String apiKey;

    protected final String logTag = this.getClass().getName();

    protected boolean advertisingOptOut;

    private final String userAgent;

    private String token;

    protected Context context;

    protected String appVersion;

    protected String platform = Utils.getPlatform();

    private final boolean devBackendEnabled;

    private String eventsBaseUrl;

    /**
     * Connection failures become HttpsException only while this is true; otherwise they surface as
     * IOException.
     */
    private boolean fallbackRequested = false;

    private String baseUrl;

    private String fallbackUrl;

    private String devFallbackUrl;

    public BaseApiClient(String baseUrl, String fallbackUrl, String devFallbackUrl, String apiKey, String userAgent, Context context, boolean advertisingOptOut) {
        Assertions.notEmpty(apiKey, "apiKey must not be empty");
        Assertions.notEmpty(userAgent, "userAgent must not be empty");

        this.context = context;

        this.baseUrl = baseUrl;
        this.fallbackUrl = fallbackUrl;
        this.devFallbackUrl = devFallbackUrl;

        this.packageName = context.getPackageName();
        this.apiKey = apiKey;

        // The " gzip" suffix is sent with every request through getUserAgent.
        this.userAgent = userAgent + " gzip";

        devBackendEnabled = Utils.isDevBackendEnabled(context);

        this.advertisingOptOut = advertisingOptOut;

        // The events host is chosen between the dev SDK host and the production API host,
        // independently of baseUrl.
        eventsBaseUrl = Utils.getBackendUrl(context, DEV_SDK_URL, API_URL, 2);

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {
            Logger.debug(logTag, "Failed to get app version" + e.getMessage());
            appVersion = "";
        }

        HttpParams params = new BasicHttpParams();
        // Both the connection and the socket read timeouts are 30 seconds.
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);

        httpClient = new DefaultHttpClient(params);

        httpClient.addResponseInterceptor(new ResponseInterceptor(this));
    }

    /**
     * Appends the timestamp, signature and device parameters to builder. The signature hashes
     * packageName + apiKey + timestamp + the chosen id, so the server can recompute it from the
     * same ts value. When sent is true, the ad id signs if present. Before the transition, the
     * Android id also goes along as androidId and true is returned. When sent is false,
     * advertisingId is replaced by the Android id where needed, so that id travels in the
     * advertisingId parameter. A missing ad id clears the transition flag.
     */
    protected boolean appendQueryParams(StringBuilder builder, String advertisingId, boolean sent) throws UnsupportedEncodingException {
        boolean selectAdID = false;
        long timestamp = System.currentTimeMillis();
        
        String androidId = "";

        StringBuilder sb = new StringBuilder(100);
        sb.append(packageName);
        sb.append(apiKey);
        sb.append(timestamp);

        if (sent) {
            if (isAdIdTransitionDone()) {
                // Use the advertising id when available, otherwise the Android id.
                if (Utils.hasText(advertisingId)) {
                    sb.append(advertisingId);
                } else {
                    androidId = Utils.getAndroidId(context);
                    sb.append(androidId);
                    setAdIdTransitionDone(false); // not ready to transition yet
                }
            } else {
                // Sign with the advertising id when available and send the Android id along with it.
                if (Utils.hasText(advertisingId)) {
                    sb.append(advertisingId);
                    androidId = Utils.getAndroidId(context);
                    selectAdID = true;
                } else {
                    androidId = Utils.getAndroidId(context);
                    sb.append(androidId);
                    setAdIdTransitionDone(false); // not ready to transition yet
                }
            }
        } else {
            if (isAdIdTransitionDone()) {
                // Use the advertising id when available, otherwise the Android id.
                if (Utils.hasText(advertisingId)) {
                    sb.append(advertisingId);
                } else {
                    advertisingId = Utils.getAndroidId(context);
                    sb.append(advertisingId);
                }
            } else {
            	// Always use the Android id.
                advertisingId = Utils.getAndroidId(context);
                sb.append(advertisingId);
            }
        }

        // One of the two ids must have text, or no request is built.
        if (!(Utils.hasText(advertisingId) || Utils.hasText(androidId))) {
            throw new RuntimeException("Failed to get A id");
        }

        String code = Utils.encodeToSha1(sb.toString());

        builder.append("&ts=").append(timestamp);
        builder.append("&s=").append(code);

        builder.append("&appId=").append(packageName);
        builder.append("&appVersion=").append(appVersion);
        builder.append("&platform=").append(platform);
        builder.append("&lv=").append(Bee7.LIB_VERSION);
        builder.append("&lc=").append(Utils.getLanguageCode());
        builder.append("&osv=").append(Build.VERSION.RELEASE);
        builder.append("&osl=").append(Build.VERSION.SDK_INT);
        // Only the device model is URL-encoded here.
        builder.append("&dm=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
        if (Utils.hasText(advertisingId)) {
            builder.append("&advertisingId=").append(advertisingId);
            builder.append("&advertisingOptOut=").append(advertisingOptOut);
        }
        if (Utils.hasText(androidId)) {
            builder.append("&androidId=").append(androidId);
        }
        builder.append("&wifi=").append(Utils.networkState(context));
        builder.append("&jb=").append(Utils.isRooted());

        return selectAdID; // true when the Android id is sent along with the signing advertising id
    }
    
    protected boolean isAdIdTransitionDone() {
    	// A missing key reads as true, so a fresh install counts as already transitioned.
    	return context.getSharedPreferences("Bee7CommConf", Context.MODE_PRIVATE).getBoolean("Bee7_TransitionToADID_Done", true);
    }
    
    protected void setAdIdTransitionDone(boolean value) {
		context.getSharedPreferences("Bee7CommConf", Context.MODE_PRIVATE)
				.edit().putBoolean("Bee7_TransitionToADID_Done", value).commit();    	
    }


    public void ping() {

        String pingUrl = baseUrl + "/rest/event/ping/default";

        // The retry-interval timestamp is saved before the request, so a failed ping still records
        // an attempt.
        SharedPreferencesHelper.saveDefaultHttpRetryIntervalTimestamp(context);
        HttpGet httpGet = new HttpGet(pingUrl);
        try {

            Logger.debug(logTag, "Sending ping request");
            // Execute request
            HttpResponse rawResponse = executeRequest(httpGet);
            String response = EntityUtils.toString(rawResponse.getEntity());
            Logger.debug(logTag, "Ping response: " + response);
            // Only an "OK" body in any case clears the fallback flag; any other body from a 2xx
            // response turns it on.
            if (response.equalsIgnoreCase("OK")) {
                Logger.debug(logTag, "Ping: Resetting to https url");
                SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, false);
            } else {
                Logger.debug(logTag, "Ping: Response was not OK, setting fallback url flag");
                SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, true);
            }

        } catch (HttpsException hs) {
            Logger.debug(logTag, "ping: Https exception");
        } catch (IOException ie) {
            Logger.debug(logTag, "ping: IO exception");
        }
    }

    public void sendTrackingEvents(Collection<TrackingEvent> events, String advertisingId, String appType, boolean tryingWithFallbackUrl, String storeId)
            throws JSONException, IOException {

        long currentTime = System.currentTimeMillis();


        String advertisingIdOrAndroidId;
        // The advertising id is only used once the transition to it is done
        if (isAdIdTransitionDone()) {
        	if (Utils.hasText(advertisingId)) { // new ad id
        		advertisingIdOrAndroidId = advertisingId;
        	} else {
        		advertisingIdOrAndroidId = Utils.getAndroidId(context);
        	}
        } else {
        	advertisingIdOrAndroidId = Utils.getAndroidId(context); // old android id
        }

        JSONArray array = new JSONArray();
        for (TrackingEvent event : events) {
            // Events without a library version are dropped from the batch; if every event is
            // dropped, an empty array is still posted.
            if (event.getLibVersion() == null || event.getLibVersion().isEmpty()) {
                continue;
            }
            JSONObject obj = new JSONObject();
            obj.put("seqNum", event.getSeqNum());
            if (Utils.hasText(event.getReportingId())) {
                obj.put("reportingId", event.getReportingId());
            }
            obj.put("advertisingId", advertisingIdOrAndroidId);
            obj.put("publisherId", event.getPublisherId());
            obj.put("advertiserId", event.getAdvertiserId());
            obj.put("appVersion", event.getAppVersion());
            obj.put("lv", event.getLibVersion());
            obj.put("osv", event.getOsVersion());
            obj.put("dm", event.getDeviceModel());
            obj.put("type", event.getType());
            obj.put("wifi", event.getWifi());
            obj.put("jb", event.getJailbroken());
            // Times are sent as offsets from the send time. An event stamped 1,000 ms before
            // sending gets offset -1000.
            obj.put("offset", event.getTimestamp() - currentTime);
            if (Utils.hasText(event.getP1())) {
                obj.put("p1", event.getP1());
            }
            if (Utils.hasText(event.getP2())) {
                obj.put("p2", event.getP2());
            }
            // Session events keep timestamps in p3 and p4, so they are turned into offsets as
            // well; other types send p3 and p4 unchanged.
            if (event.getType().equals(EventTypes.EventType.CLIENT_PUBLISHER_SESSION.toString()) || event.getType().equals(EventTypes.EventType.CLIENT_ADVERTISER_SESSION.toString())) {
                obj.put("p3", event.getP3() - currentTime);
                obj.put("p4", event.getP4() - currentTime);
            } else {
                obj.put("p3", event.getP3());
                obj.put("p4", event.getP4());
            }
            if (Utils.hasText(event.getP5())) {
                obj.put("p5", event.getP5());
            }
            if (Utils.hasText(event.getP6())) {
                obj.put("p6", event.getP6());
            }
            if (Utils.hasText(event.getData())) {
                obj.put("data", event.getData());
            }
            if (Utils.hasText(event.getServingId())) {
                obj.put("servingId", event.getServingId());
            }
            // Zero and negative campaign ids are omitted, and -1 marks lo, lu, lx and ly as
            // absent.
            if (event.getCampaignId() > 0) {
                obj.put("campaignId", event.getCampaignId());
            }
            if (event.getLo() > -1) {
                obj.put("lo", event.getLo());
            }
            if (event.getLu() > -1) {
                obj.put("lu", event.getLu());
            }
            if (event.getLx() > -1) {
                obj.put("lx", event.getLx());
            }
            if (event.getLy() > -1) {
                obj.put("ly", event.getLy());
            }
            if (Utils.hasText(event.getAdUnitId())) {
                obj.put("adUnitId", event.getAdUnitId());
            }
            array.put(obj);
        }
        String json = array.toString();

        String baseUrl = getEventsBaseUrl();

        StringBuilder builder = new StringBuilder(300);
        builder.append(baseUrl).append(EVENTS_PATH);

        appendQueryParams(builder, advertisingId, false);

        builder.append("&appType=").append(appType);

        // Optional store id
        if (null != storeId && !TextUtils.isEmpty(storeId)) {
            builder.append("&storeId=").append(URLEncoder.encode(storeId, "UTF-8"));
        }

        String uri = builder.toString();
        HttpPost post = new HttpPost(uri);
        setJsonBody(post, json);

        Logger.debug(logTag, "Sending tracking events to {0} with body {1}", uri, json);

        try {
            HttpResponse rawResponse = executeRequest(post);
            // Releases the connection for the client's next request.
            EntityUtils.consume(rawResponse.getEntity());

        } catch (HttpsException e) {
            // executeRequestChecked has already turned on the fallback flag before throwing. The
            // single retry therefore resolves getEventsBaseUrl to the proxy host. A second
            // HttpsException on that retry ends as a plain IOException.
            if (tryingWithFallbackUrl) {
                throw new IOException();
            } else {
                Logger.debug(logTag, "Https exception, retrying with fallback url");
                sendTrackingEvents(events, advertisingId, appType, true, storeId);
                return;
            }

        }


        Logger.debug(logTag, "Sent tracking events to {0}", uri);
    }

    protected void addGzipHeader(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    protected void addJsonHeader(HttpRequest request) {
        request.setHeader("Content-Type", "application/json");
    }

    protected void setJsonBody(HttpEntityEnclosingRequest request, String body) throws UnsupportedEncodingException {
        addJsonHeader(request);
        if (Utils.hasText(body)) {
            // An empty body leaves the request without an entity, only the JSON content type.
            StringEntity entity = new StringEntity(body, "UTF-8");
            request.setEntity(entity);
        }
    }

    protected String getToken() {
        return token;
    }

    protected HttpResponse executeRequest(HttpUriRequest httpRequest) throws IOException, HttpsException {
        return executeRequestChecked(httpRequest, true);
    }

    /**
     * With checkStatus false, any status code is returned and the caller must read or consume the
     * entity.
     */
    protected HttpResponse executeRequestChecked(HttpUriRequest httpRequest, boolean checkStatus) throws HttpsException, IOException {
        addGzipHeader(httpRequest);
        httpRequest.setHeader("User-Agent", getUserAgent());
        Logger.debug(logTag, "REST {0}...", httpRequest.getMethod());
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httpRequest);
        } catch (Exception e) {
        	
            Logger.error(logTag, e, "Exception: {0}", e.getMessage());
            // The fallback flag is set only when the device is online and fallback was requested.
            // Offline failures stay IOException and do not switch hosts.
            if (Utils.isOnline(context) && isFallbackRequested()) {
                SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, true);
                throw new HttpsException(e);
            } else {
                throw new IOException(e);
            }

        }
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        Logger.debug(logTag, "REST {0} response code {1} with reason: {2}", httpRequest.getMethod(), statusCode, httpResponse.getStatusLine());
        if (checkStatus && (statusCode < 200 || statusCode >= 300)) {
            // The body is consumed before throwing so the connection is released for the next
            // request.
            EntityUtils.consume(httpResponse.getEntity());
            throw new HttpResponseException(statusCode, "Error in response: " + httpResponse.getStatusLine());
        }
        return httpResponse;
    }

    protected String readBody(HttpResponse response) throws ParseException, IOException {
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    protected JSONObject readJson(HttpResponse response) throws ParseException, IOException, JSONException {
        return new JSONObject(readBody(response));
    }

    public String getActiveBaseUrl() {
        if (SharedPreferencesHelper.isHttpFallbackUrlEnabled(context)) {
        	return devBackendEnabled ? (baseUrl.startsWith(SDK_HOST_PREFIX) ? devFallbackUrl : baseUrl) : fallbackUrl;
        } else {
        	return baseUrl;
        }
    }

    public String getEventsBaseUrl() {
        if (SharedPreferencesHelper.isHttpFallbackUrlEnabled(context)) {
        	// Same rule as getActiveBaseUrl, but with the fixed proxy constants in place of the
        	// configurable fallbacks.
        	return devBackendEnabled ? (eventsBaseUrl.startsWith(SDK_HOST_PREFIX) ? DEV_PROXY_URL : eventsBaseUrl) : PROXY_URL;
        } else {
        	return eventsBaseUrl;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean hasToken() {
        return Utils.hasText(token);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isFallbackRequested() {
        return fallbackRequested;
    }

    public void setFallbackRequested(boolean fallbackRequested) {
        this.fallbackRequested = fallbackRequested;
    }

    /**
     * Wraps a response entity so that reading its content goes through a GZIPInputStream.
     */
    static class GzipDecompressingEntity extends HttpEntityWrapper {

        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // length of ungzipped content is not known
            return -1;
        }

    }

    public void updateBackendUrls(String baseUrl, String fallbackUrl, String devBaseUrl, String devFallbackUrl) {
        // The base is chosen between the dev and production base hosts; fallbackUrl is stored as
        // the http fallback host.
        this.baseUrl = Utils.getBackendUrl(context, devBaseUrl, baseUrl, 0);
        this.fallbackUrl = fallbackUrl;
        this.devFallbackUrl = devFallbackUrl;
        // The events host is recomputed from the built-in constants; none of the arguments affect
        // it.
        this.eventsBaseUrl = Utils.getBackendUrl(context, DEV_SDK_URL, API_URL, 2);
    }

}
