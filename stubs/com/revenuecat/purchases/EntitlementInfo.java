// Stand-in for com.revenuecat.purchases.EntitlementInfo of RevenueCat's purchases SDK, the billing
// service, which no registry serves here.
package com.revenuecat.purchases;

public class EntitlementInfo {
    private final String identifier;
    private final boolean isActive;

    public EntitlementInfo(String identifier, boolean isActive) {
        this.identifier = identifier;
        this.isActive = isActive;
    }

    public boolean isActive() {
        return isActive;
    }
}
