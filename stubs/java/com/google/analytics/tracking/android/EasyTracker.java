/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android, libGoogleAnalyticsServices.jar),
 * which no package registry serves. It only records/logs events locally; nothing is sent anywhere. Only the
 * members the app calls are present.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker {
    private static final String TAG = "GAv3Stub";

    private static EasyTracker sInstance;

    private EasyTracker() {
    }

    /** One tracker per process, as in the library. The context is not kept. */
    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart (not sent): " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop (not sent): " + activity.getClass().getName());
    }
}
