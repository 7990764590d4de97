// Stand-in for com.google.android.ump.ConsentForm of Google's User Messaging Platform
// (user-messaging-platform), the consent service, which no registry serves here.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
