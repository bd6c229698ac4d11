// Stand-in for the device's advertising id service of Google Play services (not served by any
// registry here): one random id per install, kept in its own preferences, ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PREFS_NAME = "AdvertisingIdClientStandIn";

    private static final String ID_KEY = "advertisingId";

    /**
     * Never throws; the Play services call throws on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString(ID_KEY, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(ID_KEY, id).commit();
            }
            return new Info(id, false);
        }
    }

    public static final class Info {

        private final String id;

        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
