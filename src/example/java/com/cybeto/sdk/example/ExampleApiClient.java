/*
 * An api client whose base URL is the debug override when one is set, chosen between the dev and
 * production hosts below.
 */
package com.cybeto.sdk.example;

import android.content.Context;

import com.cybeto.sdk.common.BaseApiClient;
import com.cybeto.sdk.common.util.Utils;

/**
 * The caller's api client, on its own production and dev hosts (or the debug override).
 */
public class ExampleApiClient extends BaseApiClient {

    public static final String BASE_URL = "https://api.example.com";

    public static final String FALLBACK_URL = "http://api-proxy.example.com";

    public static final String DEV_BASE_URL = "https://sdk-dev.example.com";

    public static final String DEV_FALLBACK_URL = "http://dev-proxy.example.com";

    public ExampleApiClient(Context context, String apiKey, String userAgent) {
        // The base URL is resolved once, at construction, so a later override does not reach an
        // existing client. The two fallback URLs are passed through unchanged.
        super(Utils.getBackendUrl(context, DEV_BASE_URL, BASE_URL, 0), FALLBACK_URL, DEV_FALLBACK_URL,
                apiKey, userAgent, context, false);
    }
}
