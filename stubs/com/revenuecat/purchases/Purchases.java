// Stand-in for com.revenuecat.purchases.Purchases of RevenueCat's purchases SDK, the billing
// service, which no registry serves here. The store sells one product, a yearly subscription that
// unlocks the "Premium" entitlement. No store takes payment here, so purchases fail and customer
// info shows no active entitlement, unless a test calls setStoreAnswersPaidForTesting(true).
// Answers arrive on the main looper, as the SDK delivers them.
package com.revenuecat.purchases;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class Purchases {
    private static final String ENTITLEMENT_ID = "Premium";
    private static final String ANNUAL_SKU = "premium_annual";
    private static final long ANNUAL_PRICE_MICROS = 9_990_000L;
    private static final String CURRENCY_CODE = "GBP";

    private static Purchases sharedInstance;
    private static boolean storeAnswersPaid;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String appUserID;

    private Purchases() {
    }

    public static synchronized Purchases getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Purchases();
        }
        return sharedInstance;
    }

    /** For tests only: makes the store answer purchases and restores as paid. */
    public static void setStoreAnswersPaidForTesting(boolean paid) {
        storeAnswersPaid = paid;
    }

    public void logIn(String newAppUserID) {
        appUserID = newAppUserID;
    }

    /**
     * Never calls onError; the SDK fetches offerings from the service and can fail.
     */
    public void getOfferings(ReceiveOfferingsCallback listener) {
        Package annual = new Package(Offering.ANNUAL_IDENTIFIER,
                new CatalogueProduct(ANNUAL_SKU, price(ANNUAL_PRICE_MICROS, CURRENCY_CODE)));
        Offering current = new Offering("default", Collections.singletonList(annual));
        mainHandler.post(() -> listener.onReceived(new Offerings(current)));
    }

    /**
     * The activity is ignored, so no billing screen opens as in the SDK; the answer rests only on
     * the test flag read at call time.
     */
    public void purchasePackage(Activity activity, Package packageToPurchase,
            PurchaseCallback listener) {
        boolean paid = storeAnswersPaid;
        mainHandler.post(() -> {
            if (paid) {
                StoreTransaction transaction = new StoreTransaction(
                        Collections.singletonList(packageToPurchase.getProduct().getSku()),
                        System.currentTimeMillis());
                listener.onCompleted(transaction, customerInfo(true));
            } else {
                listener.onError(new PurchasesError(PurchasesErrorCode.StoreProblemError), false);
            }
        });
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        boolean paid = storeAnswersPaid;
        mainHandler.post(() -> callback.onReceived(customerInfo(paid)));
    }

    /** The price as the store shows it: the amount formatted in the device locale for its currency. */
    private static Price price(long amountMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        return new Price(format.format(amountMicros / 1_000_000d), amountMicros, currencyCode);
    }

    private static CustomerInfo customerInfo(boolean paid) {
        Map<String, EntitlementInfo> entitlements = new HashMap<>();
        if (paid) {
            entitlements.put(ENTITLEMENT_ID, new EntitlementInfo(ENTITLEMENT_ID, true));
        }
        return new CustomerInfo(new EntitlementInfos(entitlements));
    }

    private static final class CatalogueProduct implements StoreProduct {
        private final String sku;
        private final Price price;

        CatalogueProduct(String sku, Price price) {
            this.sku = sku;
            this.price = price;
        }

        @Override
        public String getSku() {
            return sku;
        }

        @Override
        public Price getPrice() {
            return price;
        }
    }
}
