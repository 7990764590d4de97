// Stand-in for com.google.firebase.analytics.FirebaseAnalytics of Google Analytics for Firebase
// (firebase-analytics, not served here): one instance for the process; nothing is reported.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }
}
