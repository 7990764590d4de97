// Stand-in for com.revenuecat.purchases.CustomerInfo of RevenueCat's purchases SDK, the billing
// service, which no registry serves here.
package com.revenuecat.purchases;

public class CustomerInfo {
    private final EntitlementInfos entitlements;

    public CustomerInfo(EntitlementInfos entitlements) {
        this.entitlements = entitlements;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
