/*
 * Exercises the premium screen and ad hiding against the test billing client. Each test opens
 * ActivityGoPremium from Main, picks a plan and presses upgrade, then checks the toast, whether
 * the screen finishes and whether ads stay enabled. Purchases are seeded with
 * BillingClient.addTestPurchase. Billing callbacks are also called directly to reach the error and
 * retry paths. reset runs before and after every test and clears the BillingDataSource singleton,
 * the seeded purchases and the ad popup counter, so state does not carry between tests.
 */
package com.tortetor.assistivetouch;

import static com.tortetor.assistivetouch.Helpers.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.tortetor.billing.BillingDataSource;
import com.tortetor.util.AdsUtils;
import com.tortetor.view.PremiumView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Premium (billing stand-in, unpaid) and ads (stand-in, no fill). */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        // The singleton is nulled through reflection so the next getInstance builds a fresh source
        // for the new activity.
        Field instance = BillingDataSource.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BillingClient.clearTestPurchases();
        AdsUtils.popupCounter = 0;
    }

    @Test
    public void premiumListsPlansAndUpgradeWithoutPurchaseStays() {
        ActivityGoPremium premium = openPremium();
        PremiumView.InappContentView plans = plans(premium);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < plans.getChildCount(); i++) {
            titles.add(((PremiumView.PlanItemView) plans.getChildAt(i)).title.getText().toString());
        }
        // Four plans in display order: the monthly plan is index 0 and the lifetime plan index 3.
        assertEquals(List.of("$1.99/month", "$4.99/3 months", "$14.99/year", "$9.99 - Lifetime access"), titles);
        // The first plan starts out selected.
        assertSame(plans.getChildAt(0), plans.selectedItem);
        // Tapping plan 2 moves the selection: its border is marked and plan 0's border is cleared.
        plans.getChildAt(2).performClick();
        assertTrue(((PremiumView.PlanItemView) plans.getChildAt(2)).border.selected);
        assertFalse(((PremiumView.PlanItemView) plans.getChildAt(0)).border.selected);

        // The stand-in's store answers without a purchase.
        upgrade(premium);
        // With nothing owned, upgrade ends in the canceled toast, and the screen stays open with
        // ads still on.
        assertEquals(app.getString(R.string.purchase_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(premium.isFinishing());
        assertTrue(AdsUtils.isAdsEnabled(app));
        // A DEVELOPER_ERROR update with a null purchase list maps to the error toast, again
        // without closing the screen.
        BillingDataSource.getInstance(premium).onPurchasesUpdated(result(BillingClient.BillingResponseCode.DEVELOPER_ERROR), null);
        assertEquals(app.getString(R.string.purchase_error), ShadowToast.getTextOfLatestToast());
        assertFalse(premium.isFinishing());
    }

    @Test
    public void ownedLifetimeUpgradeTurnsAdsOffAndCloses() {
        ActivityGoPremium premium = openPremium();
        // Only the lifetime in-app product is owned, so the first upgrade, on the default monthly
        // plan, finds nothing.
        BillingClient.addTestPurchase("premium_life_time", "inapp");
        // The monthly plan is not owned: the subscription flow is cancelled.
        upgrade(premium);
        assertFalse(premium.isFinishing());
        // Selecting plan 3, the lifetime plan, makes the next upgrade find the owned product; the
        // screen then closes and ads are turned off.
        plans(premium).getChildAt(3).performClick();
        upgrade(premium);
        assertTrue(premium.isFinishing());
        assertFalse(AdsUtils.isAdsEnabled(app));
    }

    @Test
    public void purchaseFoundAfterRetriedConnectionIsAcknowledged() {
        ActivityGoPremium premium = openPremium();
        BillingClient.addTestPurchase("subs_premium", "subs");
        BillingDataSource billing = BillingDataSource.getInstance(premium);
        BillingResult down = result(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        billing.onBillingSetupFinished(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        billing.onBillingSetupFinished(down); // replaces the pending retry, now 2 s away
        // The replacing retry is due at 999 + 2000 = 2999 ms; idling 1999 ms stops at 2998, one
        // short, so the purchase is still unseen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(premium.isFinishing());
        assertTrue(AdsUtils.isAdsEnabled(app));
        // The final millisecond reaches 2999: the reconnect runs and finds subs_premium, and idle
        // lets the acknowledgement finish with the done toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        idle();
        assertEquals(app.getString(R.string.purchase_done), ShadowToast.getTextOfLatestToast());
        assertTrue(premium.isFinishing());
        assertFalse(AdsUtils.isAdsEnabled(app));
    }

    @Test
    public void adsOffHideContainersWithoutRequest() {
        // an owner: Main's first billing answer turns ads off, with no visit to the premium screen
        BillingClient.addTestPurchase("subs_premium", "subs");
        // Setting up Main alone runs the billing query, and the owned subscription is reported
        // with the done toast.
        Robolectric.buildActivity(Main.class).setup();
        idle();
        assertEquals(app.getString(R.string.purchase_done), ShadowToast.getTextOfLatestToast());
        assertFalse(AdsUtils.isAdsEnabled(app));
        DisplaySettingActivity settings = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        // Ad containers on the display settings screen and the splash screen.
        View[] boxes = {settings.findViewById(R.id.cardview_display_setting_native_ads), settings.findViewById(R.id.adView_container),
                splash.findViewById(R.id.rlt_native), splash.findViewById(R.id.adView_container)};
        idle();
        // no ad card, so no request
        for (View box : boxes) {
            // Each container is GONE and has no children, so no ad view was ever added.
            assertEquals(View.GONE, box.getVisibility());
            assertEquals(0, ((ViewGroup) box).getChildCount());
        }
        // The splash screen marks its ad as failed and holds no interstitial.
        assertTrue(splash.adFailed);
        assertNull(splash.interstitialAd);
    }

    private ActivityGoPremium openPremium() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // idle lets Main's billing setup finish before the premium row is tapped.
        idle();
        main.findViewById(R.id.row_premium).performClick();
        ActivityGoPremium premium = Robolectric.buildActivity(ActivityGoPremium.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return premium;
    }

    private static PremiumView.InappContentView plans(ActivityGoPremium premium) {
        // The premium screen's content root holds a PremiumView as its first child; plansView is
        // that view's plan list.
        return ((PremiumView) ((ViewGroup) premium.findViewById(android.R.id.content)).getChildAt(0)).plansView;
    }

    private static void upgrade(ActivityGoPremium premium) {
        // idle lets the purchase flow's callbacks and its toast run before the caller asserts.
        premium.findViewById(R.id.btn_upgrade).performClick();
        idle();
    }

    private static BillingResult result(int code) {
        // Builds a billing result that carries only a response code, which is all the directly
        // called callbacks above need.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
