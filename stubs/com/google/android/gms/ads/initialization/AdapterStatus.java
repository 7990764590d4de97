// Stand-in for com.google.android.gms.ads.initialization.AdapterStatus of Google Mobile Ads
// (play-services-ads), the ad service, which no registry serves here.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
