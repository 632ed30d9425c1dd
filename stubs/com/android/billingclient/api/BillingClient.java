// Stand-in for Play Billing's BillingClient: a local store with a fixed catalogue that sells nothing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once and answers every call on the main looper, as Play Billing does. The catalogue holds
 * "premium_life_time" (inapp) and "subs_premium" (subs, three base plans). Nothing is owned unless a test
 * adds a purchase through addTestPurchase; a purchase flow is cancelled without a purchase.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Purchases the user owns: only tests add them. */
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** Test hook: makes the user own productId of productType ("inapp" or "subs"), not yet acknowledged. */
    public static void addTestPurchase(String productId, String productType) {
        owned.add(new Purchase(productId, productType, "token-" + productId + "-" + owned.size()));
    }

    /** Test hook: the user owns nothing again. */
    public static void clearTestPurchases() {
        owned.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails details : catalogue()) {
            for (QueryProductDetailsParams.Product wanted : params.products) {
                if (details.b().equals(wanted.productId) && details.productType.equals(wanted.productType)) {
                    found.add(details);
                }
            }
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.c().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        BillingResult answer = result(code, "");
        post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /** There is no store screen: the flow answers USER_CANCELED, or ITEM_ALREADY_OWNED for an owned product. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = BillingResponseCode.USER_CANCELED;
        for (BillingFlowParams.ProductDetailsParams wanted : params.products) {
            for (Purchase purchase : owned) {
                if (purchase.b().contains(wanted.productDetails.b())) {
                    code = BillingResponseCode.ITEM_ALREADY_OWNED;
                }
            }
        }
        BillingResult answer = result(code, "");
        post(() -> purchasesListener.onPurchasesUpdated(answer, null));
        return result(BillingResponseCode.OK, "");
    }

    private static List<ProductDetails> catalogue() {
        List<ProductDetails.SubscriptionOfferDetails> plans = new ArrayList<>();
        plans.add(plan("one-month", "$1.99", 1_990_000L));
        plans.add(plan("three-month", "$4.99", 4_990_000L));
        plans.add(plan("one-year", "$14.99", 14_990_000L));
        return List.of(
                new ProductDetails("premium_life_time", "inapp",
                        new ProductDetails.OneTimePurchaseOfferDetails("$9.99"), null),
                new ProductDetails("subs_premium", "subs", null, plans));
    }

    private static ProductDetails.SubscriptionOfferDetails plan(String basePlanId, String price, long micros) {
        return new ProductDetails.SubscriptionOfferDetails(basePlanId, "subs_premium:" + basePlanId,
                new ProductDetails.PricingPhases(List.of(new ProductDetails.PricingPhase(price, micros))));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /** enablePendingPurchases. */
        public Builder b() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
