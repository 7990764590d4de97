// Stand-in for com.google.android.ump.ConsentDebugSettings of Google's User Messaging Platform
// (user-messaging-platform), the consent service, which no registry serves here.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The stub ignores the context, and nothing reads the collected ids, unlike the SDK, which applies
 * them.
 */
public class ConsentDebugSettings {
    private final List<String> testDeviceHashedIds;

    private ConsentDebugSettings(Builder builder) {
        testDeviceHashedIds = new ArrayList<>(builder.testDeviceHashedIds);
    }

    public static class Builder {
        private final List<String> testDeviceHashedIds = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(this);
        }
    }
}
