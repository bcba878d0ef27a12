/*
 * Static holder for a single tracker wrapper. getInstance returns null until init is called, and
 * each init call replaces the previous instance.
 */
package net.brisavia.android.mtg.utils;

import android.content.Context;

public class GoogleAnalyticsTracker {

    private static TrackerWrapper sTrackerWrapper;

    public static void init(Context context, double sampleRate) {
        sTrackerWrapper = new TrackerWrapperImpl(context, sampleRate);
    }

    public static TrackerWrapper getInstance() {
        return sTrackerWrapper;
    }
}
