// Stand-in for Play Billing's QueryProductDetailsParams: the products (id, type) to look up.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<Product> products = List.of();

        public Builder setProductList(List<Product> list) {
            products = list;
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static class Product {
        final String productId;
        final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String productId;
            private String productType;

            /** setProductId. */
            public Builder b(String id) {
                productId = id;
                return this;
            }

            /** setProductType. */
            public Builder c(String type) {
                productType = type;
                return this;
            }

            public Product build() {
                // Builds even with a null id or type, unlike Play Billing, which throws when
                // either is missing.
                return new Product(productId, productType);
            }
        }
    }
}
