/*
 * Stand-in for the Google Analytics Tracker (Google Play services): holds the tracker fields and
 * hands each hit, merged with them, to its GoogleAnalytics stand-in, which keeps and logs it.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void setSampleRate(double sampleRate) { set("&sf", Double.toString(sampleRate)); }

    public void setAppId(String appId) { set("&aid", appId); }

    public void setAppName(String appName) { set("&an", appName); }

    public void setAppVersion(String appVersion) { set("&av", appVersion); }

    public void setScreenName(String screenName) { set("&cd", screenName); }

    public void enableAdvertisingIdCollection(boolean enabled) { set("&ate", enabled ? "1" : "0"); }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(fields);
        hit.putAll(params);
        analytics.keep(hit);
    }
}
