// Stand-in for com.revenuecat.purchases.models.StoreTransaction of RevenueCat's purchases SDK, the
// billing service, which no registry serves here.
package com.revenuecat.purchases.models;

import java.util.List;

public class StoreTransaction {
    private final List<String> productIds;
    private final long purchaseTime;

    public StoreTransaction(List<String> productIds, long purchaseTime) {
        this.productIds = productIds;
        this.purchaseTime = purchaseTime;
    }
}
