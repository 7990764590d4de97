// Stand-in for com.revenuecat.purchases.EntitlementInfos of RevenueCat's purchases SDK, the billing
// service, which no registry serves here.
package com.revenuecat.purchases;

import java.util.Map;

public class EntitlementInfos {
    private final Map<String, EntitlementInfo> all;

    public EntitlementInfos(Map<String, EntitlementInfo> all) {
        this.all = all;
    }

    /** The entitlement with that identifier, or null when the customer never had it. */
    public EntitlementInfo get(String s) {
        return all.get(s);
    }
}
