/*
 * Wraps the user messaging platform consent API behind one process-wide instance, created on the
 * first call to getInstance. requestConsentUpdate refreshes consent information and, on success,
 * loads and shows the consent form if one is required. The callback receives a FormError from
 * either the form step or a failed update, so callers handle both through one method.
 * canRequestAds and isPrivacyOptionsRequired read the state that the last update produced.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/** Minimal wrapper around UMP. */
public class ConsentManager {

    public interface ConsentCallback {
        void onConsentResult(FormError formError);
    }

    private static ConsentManager instance;
    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Only the first call's context is used; later contexts are ignored once the instance exists.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    /** True when ads can be requested. */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /** Update consent info and show form if required. */
    public void requestConsentUpdate(Activity activity, ConsentCallback callback) {
        // Every request carries debug settings that add this hashed test device id.
        ConsentDebugSettings debug =
                new ConsentDebugSettings.Builder(activity)
                        .addTestDeviceHashedId("TEST-DEVICE-HASHED-ID")
                        .build();

        ConsentRequestParameters params =
        new ConsentRequestParameters.Builder().setConsentDebugSettings(debug).build();

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () ->
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                formError -> notifyConsentResult(callback, formError)),
                requestConsentError -> notifyConsentError(callback, requestConsentError));
    }

    /** True when the privacy options entry point is required. */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    private static void notifyConsentResult(ConsentCallback callback, FormError error) {
        callback.onConsentResult(error);
    }

    private static void notifyConsentError(ConsentCallback callback, FormError error) {
        callback.onConsentResult(error);
    }
}
