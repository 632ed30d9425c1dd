// Stand-in for Play Billing's Purchase: b() product ids, c() purchase token, e() acknowledged.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String productId;
    final String productType;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
    }

    public List<String> b() {
        return List.of(productId);
    }

    public String c() {
        return purchaseToken;
    }

    public boolean e() {
        return acknowledged;
    }
}
