// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (play-services-ads), the ad
// service, which no registry serves here.
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest(Builder builder) {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
