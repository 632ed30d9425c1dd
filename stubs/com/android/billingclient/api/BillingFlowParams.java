// Stand-in for Play Billing's BillingFlowParams: the products to buy.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> products;

    private BillingFlowParams(List<ProductDetailsParams> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> products = List.of();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            products = list;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(products);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails details) {
                productDetails = details;
                return this;
            }

            // the stand-in's store sells no plan, so the offer is not kept
            public Builder setOfferToken(String token) {
                return this;
            }

            public ProductDetailsParams build() {
                // Builds with no checks, unlike Play Billing, which throws when productDetails is
                // missing or when a subscription has no offer token.
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
