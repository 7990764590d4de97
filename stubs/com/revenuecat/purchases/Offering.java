// Stand-in for com.revenuecat.purchases.Offering of RevenueCat's purchases SDK, the billing
// service, which no registry serves here.
package com.revenuecat.purchases;

import java.util.List;

public class Offering {
    static final String ANNUAL_IDENTIFIER = "$rc_annual";

    private final String identifier;
    private final List<Package> availablePackages;

    public Offering(String identifier, List<Package> availablePackages) {
        this.identifier = identifier;
        this.availablePackages = availablePackages;
    }

    public List<Package> getAvailablePackages() {
        return availablePackages;
    }

    /** The package with the annual identifier, or null when the offering has none. */
    public Package getAnnual() {
        for (Package availablePackage : availablePackages) {
            if (availablePackage.getIdentifier().equals(ANNUAL_IDENTIFIER)) {
                return availablePackage;
            }
        }
        return null;
    }
}
