// Stand-in for com.google.android.ump.UserMessagingPlatform of Google's User Messaging Platform
// (user-messaging-platform), the consent service, which no registry serves here. Consent is not
// required here: an info update succeeds and no form is ever shown. The consent state lives for
// the process, one per app, as the SDK keeps it in the app's own storage.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class UserMessagingPlatform {
    private static final Map<String, ConsentInformation> consentInformations = new HashMap<>();

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        String packageName = context.getPackageName();
        ConsentInformation consentInformation = consentInformations.get(packageName);
        if (consentInformation == null) {
            consentInformation = new AppConsentInformation();
            consentInformations.put(packageName, consentInformation);
        }
        return consentInformation;
    }

    /** No form is required here, so the listener hears at once (on the main looper) with no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        new Handler(Looper.getMainLooper()).post(
                () -> onConsentFormDismissedListener.onConsentFormDismissed(null));
    }

    private static final class AppConsentInformation implements ConsentInformation {
        private boolean updated;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
            // The params are ignored, and the failure listener is never called.
            new Handler(Looper.getMainLooper()).post(() -> {
                updated = true;
                onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean canRequestAds() {
            // This is false until an update finishes in this process; the SDK also answers true
            // from consent stored in earlier runs.
            return updated;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return updated
                    ? PrivacyOptionsRequirementStatus.NOT_REQUIRED
                    : PrivacyOptionsRequirementStatus.UNKNOWN;
        }
    }
}
