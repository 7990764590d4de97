// Stand-in for com.google.android.gms.ads.AdView of Google Mobile Ads (play-services-ads), the ad
// service, which no registry serves here: a plain view that serves no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad service answers here, so the view stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
