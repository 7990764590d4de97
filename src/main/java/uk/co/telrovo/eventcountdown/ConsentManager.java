package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;

import i2.c_2;
import i2.d_2;
import i2.e_2;
import i2.f_2;

/** Minimal wrapper around UMP. */
public class ConsentManager {

    public interface ConsentCallback {
        void onConsentResult(e_2 formError);
    }

    private static ConsentManager instance;
    private final c_2 consentInformation;

    private ConsentManager(Context context) {
        consentInformation = f_2.a(context);
    }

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
        // The debug settings name a test device id, so the consent flow runs in debug mode for
        // that device.
        i2.a_2 debug =
                new i2.a_2.a_3(activity)
                        .a("TEST-DEVICE-HASHED-ID")
                        .b();

        d_2 params =
        new d_2.a_2().b(debug).a();

        // On a successful update the form is loaded and shown if required. Both the form result
        // and an update failure reach the same callback, with a null error meaning success.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () ->
                        f_2.b(
                                activity,
                                formError -> notifyConsentResult(callback, formError)),
                requestConsentError -> notifyConsentError(callback, requestConsentError));
    }

    /** True when the privacy options entry point is required. */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == c_2.c_3.REQUIRED;
    }

    private static void notifyConsentResult(ConsentCallback callback, e_2 error) {
        callback.onConsentResult(error);
    }

    private static void notifyConsentError(ConsentCallback callback, e_2 error) {
        callback.onConsentResult(error);
    }
}
