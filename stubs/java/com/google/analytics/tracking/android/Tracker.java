/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android, libGoogleAnalyticsServices.jar),
 * which no package registry serves. It only records the fields set and logs each hit locally; nothing is
 * sent anywhere. Only the members the app calls are present.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv3Stub";

    private final Map<String, String> mFields = new HashMap<String, String>();

    protected Tracker() {
    }

    /** Stores a field that is added to every later hit, e.g. "&cd" (screen name). */
    public void set(String key, String value) {
        mFields.put(key, value);
    }

    /** Logs the hit, merged with the stored fields. Nothing leaves the device. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mFields);
        if (params != null) {
            hit.putAll(params);
        }
        Log.d(TAG, "hit (not sent): " + hit);
    }
}
