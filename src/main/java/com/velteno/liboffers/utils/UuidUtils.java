package com.velteno.liboffers.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;
import java.util.UUID;

/**
 * Utility class to provide methods to generate or manage device user IDs.
 */
public class UuidUtils {

    // The default "expiry period" for a UUID is 720 days...
    public static Long DEFAULT_UUID_CACHE_EXPIRATION_TIME_MILLIS = 720l * 24 * 60 * 60 * 1000;
    public static final String LOG_TAG = "Offers";

    Context context;
    String uuid;
    String idfa;

    /**
     * Generate a new device UUID.
     *
     * @return The new UUID
     */
    public String generateUuid() {
        // Generated lazily once per instance, so later calls return the same value.
        if( uuid == null ) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * Calculate the expiry date for a generated UUID.
     *
     * @return The expiry date for the UUID
     */
    public Date defaultUUIDExpiryDate() {
        Date date = new Date();
        // The offset is 720 * 86,400,000 = 62,208,000,000 ms; the long suffix keeps the product
        // from overflowing int.
        date.setTime(date.getTime() + (DEFAULT_UUID_CACHE_EXPIRATION_TIME_MILLIS));
        return date;
    }

    /**
     * Calls {@link #cacheAdvertisingIdentifier()} and returns the obtained identifier.
     *
     * @return null if google play failed to return the idfa
     */
    public String advertisingIdentifier() {
        cacheAdvertisingIdentifier();
        return idfa;
    }

    /**
     * Cache the advertising identifier for easy access through advertisingIdentifier method
     * <p/>
     * If getting the idfa fails then this is wrapped by a try-catch and so null will be
     * cached as the idfa instead
     */
    public void cacheAdvertisingIdentifier() {
        // Cleared first so that a failed or limited lookup never leaves an earlier id in place.
        idfa = null;

        AdvertisingIdClient.Info adInfo = null;
        // Catching Throwable also covers a runtime without Play Services classes and the rejection
        // of calls made on the main thread.
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Failed to obtain advertiser id from Google Play Services: " + t);
        }

        if (adInfo != null) {
            // When the user has limited ad tracking, the id is deliberately left null.
            if (adInfo.isLimitAdTrackingEnabled()) {
                Log.d(LOG_TAG, "Advertising id disabled");
            } else {
                idfa = adInfo.getId();
                Log.d(LOG_TAG, "Advertising id: " + idfa);
            }
        }
    }
}
