/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android, libGoogleAnalyticsServices.jar),
 * which no package registry serves. It only builds the hit map that Tracker logs locally; nothing is sent
 * anywhere. Only the members the app calls are present.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> mMap = new HashMap<String, String>();

    private MapBuilder() {
    }

    /** An event hit; a null label or value is left out. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.mMap.put("&t", "event");
        builder.mMap.put("&ec", category);
        builder.mMap.put("&ea", action);
        if (label != null) {
            builder.mMap.put("&el", label);
        }
        if (value != null) {
            builder.mMap.put("&ev", Long.toString(value));
        }
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
