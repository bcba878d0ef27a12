/*
 * Sends analytics through Firebase Analytics. The constructor takes the shared instance for the
 * context and ignores the dispatch interval. Only user properties and select-content events are
 * sent; the session and page-view methods do nothing.
 */
package net.brisavia.android.mtg.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

class TrackerWrapperImpl implements TrackerWrapper {
    private final FirebaseAnalytics firebaseAnalytics;

    public TrackerWrapperImpl(Context context, double minimumTrackingDispatchInSeconds ) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void setCustomVar(int key, String name, String value, int targetId) {
        // key and targetId are ignored; only name and value are stored as a user property.
        firebaseAnalytics.setUserProperty(name, value);

    }

    @Override
    public void trackEvent(String category, String action, String label, int value) {
        // category, action and label go into the item id, item name and content type parameters;
        // value is not sent.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID , category);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME , action);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, label);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

    }

    /**
     * Empty; sessions are not started or stopped here.
     */
    @Override
    public void startNewSession(String trackingId, int minimumTrackingDispatchInSeconds, Context activity) {
    }

    @Override
    public void stopSession() {
    }

    @Override
    public void trackPageView(String pageUri) {
    }
}
