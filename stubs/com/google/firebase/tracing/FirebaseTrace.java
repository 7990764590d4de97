// Stand-in for com.google.firebase.tracing.FirebaseTrace of firebase-common (not served here):
// hands trace sections on to android.os.Trace.
package com.google.firebase.tracing;

import android.os.Trace;

public final class FirebaseTrace {
    private FirebaseTrace() {
    }

    public static void pushTrace(String name) {
        Trace.beginSection(name);
    }

    public static void popTrace() {
        Trace.endSection();
    }
}
