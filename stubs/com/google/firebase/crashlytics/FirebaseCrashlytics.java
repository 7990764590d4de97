// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics of Firebase Crashlytics
// (firebase-crashlytics, not served here): one instance for the process; no crash report is ever
// sent, so the user id has nothing to go with.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String identifier) {
    }
}
