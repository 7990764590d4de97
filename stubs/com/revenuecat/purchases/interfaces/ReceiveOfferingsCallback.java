// Stand-in for com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback of RevenueCat's
// purchases SDK, the billing service, which no registry serves here.
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;

public interface ReceiveOfferingsCallback {
    void onReceived(Offerings offerings);

    void onError(PurchasesError error);
}
