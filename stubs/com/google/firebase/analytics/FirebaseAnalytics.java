// Stand-in for FirebaseAnalytics (com.google.firebase.analytics): a plain stand-in for the analytics service; events go to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Does no name or parameter checks; Firebase drops events whose names break its naming rules,
     * while this only logs them.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", text.toString());
    }
}
