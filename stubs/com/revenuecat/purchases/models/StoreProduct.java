// Stand-in for com.revenuecat.purchases.models.StoreProduct of RevenueCat's purchases SDK, the
// billing service, which no registry serves here.
package com.revenuecat.purchases.models;

public interface StoreProduct {
    String getSku();

    Price getPrice();
}
