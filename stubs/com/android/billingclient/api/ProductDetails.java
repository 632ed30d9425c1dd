// Stand-in for Play Billing's ProductDetails: b() product id, d() subscription offers, a() one-time offer.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds only the id, the type and the two offer kinds, while the library's product details also
 * carry a title, a name and a description.
 */
public class ProductDetails {
    private final String productId;
    final String productType;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType, OneTimePurchaseOfferDetails oneTimeOffer,
                   List<SubscriptionOfferDetails> subscriptionOffers) {
        this.productId = productId;
        this.productType = productType;
        this.oneTimeOffer = oneTimeOffer;
        this.subscriptionOffers = subscriptionOffers;
    }

    public String b() {
        return productId;
    }

    /** Null for an in-app product. */
    public List<SubscriptionOfferDetails> d() {
        return subscriptionOffers;
    }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails a() {
        return oneTimeOffer;
    }

    /** a() formatted price. */
    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String a() {
            return formattedPrice;
        }
    }

    /** a() base plan id, b() offer token, c() pricing phases. */
    public static class SubscriptionOfferDetails {
        private final String basePlanId;
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String basePlanId, String offerToken, PricingPhases pricingPhases) {
            this.basePlanId = basePlanId;
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String a() {
            return basePlanId;
        }

        public String b() {
            return offerToken;
        }

        public PricingPhases c() {
            return pricingPhases;
        }
    }

    /** a() the list of phases. */
    public static class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> a() {
            return phases;
        }
    }

    /** a() formatted price, b() price in micros. */
    public static class PricingPhase {
        /**
         * The library's phase also gives a billing period, currency code, recurrence mode and
         * cycle count, but this stub keeps only the price.
         */
        private final String formattedPrice;
        private final long priceMicros;

        PricingPhase(String formattedPrice, long priceMicros) {
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
        }

        public String a() {
            return formattedPrice;
        }

        public long b() {
            return priceMicros;
        }
    }
}
