/*
 * Analytics interface. TrackerWrapperImpl maps setCustomVar to a user property and trackEvent to a
 * select-content event, and leaves the session and page-view methods empty.
 */
package net.brisavia.android.mtg.utils;

import android.content.Context;

/**
 * Wraps the analytics tracker.
 */
public interface TrackerWrapper {
    void setCustomVar(int key, String name, String value, int targetId);

    void trackEvent(String category, String action, String label, int value);

    void startNewSession(String trackingId, int minimumTrackingDispatchInSeconds, Context activity);

    void stopSession();

    void trackPageView(String pageUri);
}
