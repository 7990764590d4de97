// Stand-in for com.google.android.gms.ads.LoadAdError of Google Mobile Ads (play-services-ads), the
// ad service, which no registry serves here.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
