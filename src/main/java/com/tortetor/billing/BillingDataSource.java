/*
 * Wraps a single Play Billing client that connects on construction, loads product details and
 * owned purchases once connected, and reconnects with growing delays when setup fails or the
 * service drops. A successful setup clears the product map, queries the subscription and one-time
 * products into it, and starts a purchase refresh. The refresh runs two asynchronous purchase
 * queries whose results are pooled under a lock, and the later one to succeed tells the registered
 * listeners whether anything is owned. Purchase flows are launched from cached product details,
 * and their results return through onPurchasesUpdated, which acknowledges new purchases and
 * reports them to listeners on the UI thread.
 */
package com.tortetor.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.tortetor.assistivetouch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BillingDataSource implements LifecycleObserver, BillingClientStateListener, ProductDetailsResponseListener, PurchasesUpdatedListener {

    private static final String TAG = "BillingDataSource:" + BillingDataSource.class.getSimpleName();
    /**
     * Lazily created process-wide instance; volatile so the double-checked locking in getInstance
     * sees a fully built object.
     */
    private static volatile BillingDataSource instance = null;
    /**
     * Main-looper handler used only to post delayed reconnect attempts, so they run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BillingClient billingClient;
    /**
     * Product details from both product queries, keyed by each entry's b() value; cleared on every
     * successful setup.
     */
    private final HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Activity given to the first getInstance call; used for UI-thread posting, toasts and strings
     * for the whole life of the instance.
     */
    private final Activity activity;

    /**
     * Private so instances come only from getInstance; the connection starts at once, and its
     * outcome arrives in onBillingSetupFinished or onBillingServiceDisconnected.
     */
    private BillingDataSource(Activity activity) {
        this.activity = activity;
        productDetailsMap.clear();

        // Initialiser BillingClient
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.b();
        // Registering this object routes the results of launched purchase flows to
        // onPurchasesUpdated.
        builder.setListener(this);  // Ajouter ce listener
        billingClient = builder.build();

        billingClient.startConnection(this);
    }


    /**
     * Delay before the next reconnect attempt; doubled by scheduleReconnect up to 15 minutes and
     * reset to 1 s after a successful setup.
     */
    private long retryDelayMs = 1000L;   // 1 s

    /**
     * Set when the subscription and one-time purchase queries of the current refresh have
     * succeeded; the second one to finish notifies listeners.
     */
    private boolean subsLoaded;
    private boolean inappLoaded;

    /**
     * Interface générique des listeners
     */
    public interface BillingListener {


        /**
         * Called on the UI thread once per entry in a purchase's b() list after that purchase is
         * acknowledged with response code 0.
         */
        void onProductAcknowledged(String sku);

        /**
         * Called on the UI thread when a refresh finds purchases, when a purchase whose e() is
         * true is processed, or when Play reports the item already owned.
         */
        void onPurchaseOwned();

        /**
         * Called on the UI thread when both purchase queries of a refresh succeed and together
         * return nothing.
         */
        void onNoPurchases();
    }

    /**
     * The response arrives asynchronously in onProductDetailsResponse, which adds it to the shared
     * map alongside the subscription result.
     */
    private void queryInAppProducts() {
        QueryProductDetailsParams.Builder productsBuilder = QueryProductDetailsParams.newBuilder();
        QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();

        // Set the ProductId
        productBuilder.b("premium_life_time");

        // Set the product type to INAPP (for one-time purchases)
        productBuilder.c("inapp");

        productsBuilder.setProductList(List.of(productBuilder.build()));

        QueryProductDetailsParams queryParams = productsBuilder.build();

        // Call the queryProductDetailsAsync method asynchronously
        billingClient.queryProductDetailsAsync(queryParams, this);
    }

    /**
     * Query subscription products
     */
    private void querySubscriptionProducts() {

        // Same request shape as queryInAppProducts but for the subscription product; both
        // responses land in the same map.
        QueryProductDetailsParams.Builder productsBuilder = QueryProductDetailsParams.newBuilder();
        QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();

        productBuilder.b("subs_premium");
        productBuilder.c("subs");
        productsBuilder.setProductList(List.of(productBuilder.build()));

        QueryProductDetailsParams queryParams = productsBuilder.build();

        billingClient.queryProductDetailsAsync(queryParams, this);
    }

    /**
     * Purchases pooled from both queries of the current refresh; cleared at the start of each
     * refresh.
     */
    private ArrayList<Purchase> purchases = new ArrayList<>();
    /**
     * Guards appending to purchases and the check-then-set of the two loaded flags, so the two
     * query callbacks cannot both miss each other's completion.
     */
    private Object purchasesLock = new Object();
    /**
     * Time of the last listener notification; zero until then, so the first
     * refreshPurchasesIfStale call always refreshes.
     */
    long lastRefreshMillis = 0;

    /**
     * Picks one callback for every listener from the pooled list: zero purchases gives
     * onNoPurchases, one or more gives onPurchaseOwned.
     */
    private void notifyListeners() {

        activity.runOnUiThread(() -> {
            if (purchases.size() == 0) {
                Iterator iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    BillingListener value = (BillingListener) iterator.next();
                    value.onNoPurchases();
                }
            } else {
                Iterator iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    BillingListener value = (BillingListener) iterator.next();
                    value.onPurchaseOwned();
                }
            }
        });

        // Stamped when the notification is queued, before the UI-thread work runs; a refresh that
        // never gets here leaves the stamp unchanged, so the next stale check retries.
        lastRefreshMillis = System.currentTimeMillis();
    }

    /* ================================  Back-off reconnection without Timer  ===================================== */
    private void scheduleReconnect() {
        // Drops any pending reconnect first so repeated failures keep at most one attempt queued.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> billingClient.startConnection(this), retryDelayMs);
        // The attempt just posted uses the old delay: 1 s, 2 s, 4 s and so on up to 512 s on the
        // tenth attempt, after which the doubled 1024 s is capped to 900 s.
        retryDelayMs = Math.min(retryDelayMs * 2, 15 * 60 * 1000L);   // max 15 min
    }

    /**
     * Double-checked lazy creation; an Activity passed on later calls is ignored and the first one
     * is kept.
     */
    public static BillingDataSource getInstance(Activity context) {
        if (instance == null) {
            synchronized (BillingDataSource.class) {
                if (instance == null) {
                    instance = new BillingDataSource(context);  // Passer le contexte ici
                }
            }
        }
        return instance;
    }

    /**
     * Null lists are ignored. Each purchase whose e() is false is acknowledged with its c() value
     * as the token; the others are reported as owned right away.
     */
    private void processPurchases(List<Purchase> mPurchases) {
        if (null == mPurchases) {
            return;
        }
        Log.e(TAG, "processPurchaseList purchases:" + mPurchases.size());

        for (Purchase purchase : mPurchases) {
            if (!purchase.e()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.c()).build(), billingResult -> {
                    // Only response code 0 continues; on any other code nothing is reported and no
                    // toast is shown.
                    if (billingResult.getResponseCode() == 0) {
                        // One UI-thread post per entry of b(), then a single toast per
                        // acknowledged purchase however many entries it has.
                        for (String sku : purchase.b()) {
                            Log.e(TAG, "processPurchaseList acknowledge success productId:" + sku + " mListener:" + listeners.size());

                            activity.runOnUiThread(() -> {
                                for (BillingListener value : listeners) {
                                    value.onProductAcknowledged(sku);
                                }
                            });
                        }
                        activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.purchase_done), Toast.LENGTH_LONG).show());
                    }

                });
            } else {
                activity.runOnUiThread(() -> {
                    for (BillingListener value : listeners) {
                        value.onPurchaseOwned();
                    }
                });
            }
        }
    }

    /**
     * Resets both flags and the pooled list, then runs the subscription and one-time queries in
     * parallel; listeners hear nothing until both succeed, so one failed query suppresses the
     * notification for this refresh.
     */
    public void refreshPurchases() {

        subsLoaded = false;
        inappLoaded = false;
        purchases.clear();

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType( "subs").build(), (billingResult, list) -> {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                // Processing before pooling means unacknowledged purchases are acknowledged
                // whether or not a notification follows.
                processPurchases(list);

                synchronized (purchasesLock) {
                    purchases.addAll(list);
                    // Checking the other flag before setting this one means only the later of the
                    // two successful callbacks notifies.
                    if (inappLoaded) {
                        notifyListeners();
                    }
                    subsLoaded = true;
                }

            } else {
                Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
            }
        });

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType( "inapp").build(), (billingResult, list) -> {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                processPurchases(list);

                synchronized (purchasesLock) {
                    purchases.addAll(list);
                    if (subsLoaded) {
                        notifyListeners();
                    }
                    inappLoaded = true;
                }
            } else {
                Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
            }
        });
    }

    public void removeListener(BillingListener listener) {
        listeners.remove(listener);
    }

    /**
     * Refreshes only when at least 43,200,000 ms, 12 hours, have passed since the last
     * notification.
     */
    public void refreshPurchasesIfStale() {
        if (System.currentTimeMillis() - lastRefreshMillis >= 1000 * 3600 * 12) { // 12 h
            refreshPurchases();
        }
    }

    /**
     * Receives both product queries' responses; on code 0 each returned entry is stored, replacing
     * any with the same b() key, while other codes are only logged.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.e(TAG, " onProductDetailsResponse: " + responseCode + " " + debugMessage);

        if (responseCode == 0) {
            if (list.isEmpty()) {
                Log.e(TAG, "onProductDetailsResponse: Found null or empty ProductStateLiveDataDetails. " + "Check to see if the Products you requested are correctly published " + "in the Google Play Console.");

            } else {
                for (ProductDetails pd : list) {
                    productDetailsMap.put(pd.b(), pd);
                }

            }
        }

    }

    /**
     * Results of launched purchase flows; response codes not listed here are ignored without
     * logging.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        switch (billingResult.getResponseCode()) {

            case BillingClient.BillingResponseCode.OK:
                // An OK result with a null list changes nothing.
                if (list != null) {
                    processPurchases(list);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.e(TAG, " onPurchasesUpdated: User canceled the purchase");
                Toast.makeText(activity, R.string.purchase_canceled, Toast.LENGTH_LONG).show();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                //item already owned? restore!
                Log.e(TAG, " onPurchasesUpdated: The user already owns this item");

                // No acknowledgement is attempted here; listeners are simply told the item is
                // owned.
                activity.runOnUiThread(() -> {
                    for (BillingListener value : listeners) {
                        value.onPurchaseOwned();
                    }
                });
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " + "does not recognize the configuration. If you are just getting started, " + "make sure you have configured the application correctly in the " + "Google Play Console. The product ID must match and the APK you " + "are using must be signed with release keys."
                );

                Toast.makeText(activity, activity.getString(R.string.purchase_error), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Clearing the map before re-querying drops details from an earlier connection; the purchase
     * refresh also reruns on every reconnection.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.e(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            retryDelayMs = 1000L; // Reset on success
            productDetailsMap.clear();
            querySubscriptionProducts();
            queryInAppProducts();
            refreshPurchases();
        } else {
            // Any non-OK setup result retries after the current back-off delay.
            scheduleReconnect();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A dropped connection retries on the same schedule; the delay is reset only when setup
        // succeeds.
        scheduleReconnect();
    }

    /**
     * A set, so adding the same listener twice still yields one callback per event.
     */
    private HashSet<BillingListener> listeners = new HashSet<>();

    public void addListener(BillingListener callback) {
        listeners.add(callback);
    }

    /**
     * Getter pour récupérer la liste des produits.
     *
     * @return La liste des produits sous forme de List<ProductDetails>
     */
    public List<ProductDetails> getProductDetailsList() {
        // A new list, so callers changing it leave the map alone; order follows the HashMap and is
        // not fixed.
        return new ArrayList<>(productDetailsMap.values());
    }

    /**
     * Does nothing when no product details have loaded yet or the argument is null; the outcome is
     * delivered later to onPurchasesUpdated.
     */
    public void launchPurchaseFlow(Activity activity, ProductDetails productDetails) {
        if (productDetailsMap.size() > 0 && productDetails != null) {

            // Requête pour les produits non-abonnés (inapp)
            BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productParamsBuilder.setProductDetails(productDetails);

            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
            flowParamsBuilder.setProductDetailsParamsList(List.of(productParamsBuilder.build()));

            BillingFlowParams flowParams = flowParamsBuilder.build();

            // Lance le flux d'achat
            billingClient.launchBillingFlow(activity, flowParams);
        }
    }

    /**
     * Same guards plus a required offer; the offer's b() value is passed as the offer token.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, ProductDetails productDetails, ProductDetails.SubscriptionOfferDetails offer) {
        if (productDetailsMap.size() > 0 && productDetails != null && offer != null) {

            Log.e(TAG, "launchSubPurchaseFlow productDetails:" + productDetails.b() + " " + offer.a() + " " + offer.b());

            BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productBuilder.setProductDetails(productDetails);
            productBuilder.setOfferToken((offer).b());
            BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
            flowParams.setProductDetailsParamsList(List.of(productBuilder.build()));
            BillingFlowParams flowParams2 = flowParams.build();

            billingClient.launchBillingFlow(activity, flowParams2);
        }
    }

}
