// Stand-in for com.revenuecat.purchases.Offerings of RevenueCat's purchases SDK, the billing
// service, which no registry serves here.
package com.revenuecat.purchases;

public class Offerings {
    private final Offering current;

    public Offerings(Offering current) {
        this.current = current;
    }

    public Offering getCurrent() {
        return current;
    }
}
