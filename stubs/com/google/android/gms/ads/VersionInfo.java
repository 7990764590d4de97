// Stand-in for com.google.android.gms.ads.VersionInfo of Google Mobile Ads (play-services-ads), the
// ad service, which no registry serves here.
package com.google.android.gms.ads;

import java.util.Locale;

public class VersionInfo {
    private final int majorVersion;
    private final int minorVersion;
    private final int microVersion;

    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.microVersion = microVersion;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d.%d.%d", majorVersion, minorVersion, microVersion);
    }
}
