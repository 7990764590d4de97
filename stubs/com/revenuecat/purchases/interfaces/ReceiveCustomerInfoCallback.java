// Stand-in for com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback of RevenueCat's
// purchases SDK, the billing service, which no registry serves here.
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;

public interface ReceiveCustomerInfoCallback {
    void onReceived(CustomerInfo customerInfo);

    void onError(PurchasesError error);
}
