/*
 * Receives the outcome of GoPremium's purchase and upgrades the user through activatePremium only
 * when the "Premium" entitlement is active. A completed purchase is checked directly. A
 * ProductAlreadyPurchasedError triggers a restore whose customer info is checked the same way.
 * Every other error, including a user cancel, is ignored.
 */
package uk.co.telrovo.eventcountdown;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.Objects;

class PurchaseListener implements PurchaseCallback {
    final GoPremium premiumScreen;

    PurchaseListener(GoPremium screen) { premiumScreen = screen;  }

    @Override
    public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
        EntitlementInfo entitlement = customerInfo.getEntitlements().get("Premium");
        // Throws NullPointerException when the customer info has no "Premium" entitlement, so
        // activatePremium is not reached.
        Objects.requireNonNull(entitlement);
        if (entitlement.isActive()) {
            premiumScreen.activatePremium();
        }
    }

    @Override
    public void onError(PurchasesError error, boolean userCancelled) {
        // Matches on the string form of the error code, so only that one code leads to a restore.
        if (error.getCode().toString().equals("ProductAlreadyPurchasedError")) {
            Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
                @Override
                public void onReceived(CustomerInfo customerInfo) {
                    if (hasActivePremium(customerInfo)) {
                        premiumScreen.activatePremium();
                    }
                }

                @Override
                public void onError(PurchasesError restoreError) {
                }
            });
        }
    }

    /**
     * Null-safe check used for restores: it returns false for missing customer info or a missing
     * entitlement.
     */
    private static boolean hasActivePremium(CustomerInfo customerInfo) {
        if (customerInfo == null) {
            return false;
        }
        EntitlementInfo entitlement = customerInfo.getEntitlements().get("Premium");
        return entitlement != null && entitlement.isActive();
    }
}
