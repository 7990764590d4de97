// Stand-in for com.revenuecat.purchases.PurchasesErrorCode of RevenueCat's purchases SDK, the
// billing service, which no registry serves here.
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
    StoreProblemError("There was a problem with the store."),
    ProductAlreadyPurchasedError("This product is already active for the user.");

    private final String description;

    PurchasesErrorCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
