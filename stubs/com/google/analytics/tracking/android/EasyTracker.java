package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the Google Analytics SDK's EasyTracker (not served): records nothing.
 */
public class EasyTracker {
    private static final EasyTracker sInstance = new EasyTracker();
    private static final Tracker sTracker = new Tracker();

    public static EasyTracker getInstance() {
        return sInstance;
    }

    public static Tracker getTracker() {
        return sTracker;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
