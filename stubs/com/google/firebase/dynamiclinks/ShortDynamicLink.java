// Stand-in for com.google.firebase.dynamiclinks.ShortDynamicLink of Firebase Dynamic Links
// (firebase-dynamic-links; the service is shut down and the library not served here). With no
// service to shorten it, the short link is the long link itself.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
