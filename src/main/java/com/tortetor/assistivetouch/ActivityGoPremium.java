/*
 * Shows the premium purchase screen and connects it to the billing source. Prices come from the
 * billing product list, and a tap starts either a subscription flow or a one-time purchase flow.
 * Billing callbacks then decide whether ads stay on. The listener is added in onCreate and removed
 * in onDestroy, so the billing source holds it only while the activity exists. A callback that
 * reports a purchase turns ads off and closes the screen, while a report of no purchases leaves
 * the screen open.
 */
package com.tortetor.assistivetouch;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.ProductDetails;
import com.tortetor.billing.BillingDataSource;
import com.tortetor.util.AdsUtils;
import com.tortetor.util.AppUtils;
import com.tortetor.view.PremiumView;

public class ActivityGoPremium extends AppCompatActivity 
{
	   BillingDataSource billing;
	   /**
	    * Acknowledged and owned both pass false, meaning no ads; only onNoPurchases passes true.
	    */
	   private final BillingDataSource.BillingListener purchaseListener =
	            new BillingDataSource.BillingListener() {

	                @Override
	                public void onProductAcknowledged(String productId) {
	                    // The purchase was just acknowledged.
	                    handlePurchaseResult(false);
	                }

	                @Override
	                public void onPurchaseOwned() {
	                    // The user now owns the product.
	                    handlePurchaseResult(false);
	                }

	                @Override
	                public void onNoPurchases() {
	                    // The user doesn't own the product.
	                    handlePurchaseResult(true);
	                }
	            };




	    /*
	     * Updates the ad setting and closes the screen once ads are no longer needed.
	     */
	    private void handlePurchaseResult(boolean isNeedShowAds)
        {
            AdsUtils.setAdsEnabled(this, isNeedShowAds);
            // When ads stay on, the screen stays open so the user can still pick a plan.
            if (!isNeedShowAds)
            {
                finish();

            } 
	    }

	    @Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
		    AppUtils.setupActivity(this);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


		      
		
	        View decorView = getWindow().getDecorView();
	        int systemUiVisibilityFlags = 0;

	        // The light status bar flag needs API 23 and the light navigation bar flag API 26; on
	        // older versions the value stays 0 and no light flag is applied.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            systemUiVisibilityFlags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
	        }

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            // light navigation bar
	            systemUiVisibilityFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
	        }

	        decorView.setSystemUiVisibility(systemUiVisibilityFlags);
	        // Both bars are opaque white, which is why dark bar icons are requested above.
	        int bcolor = 0xFFFFFFFF;
	      	getWindow().setNavigationBarColor(bcolor); 
	      	   getWindow().setStatusBarColor(bcolor);
            PremiumView view = new PremiumView(this);
	        setContentView(view);
	        billing  = BillingDataSource.getInstance(this);
	        billing.addListener(purchaseListener);
	        view.setPrice(billing.getProductDetailsList());
	
	        // A non-null offer selects the subscription flow with that offer; a null offer falls
	        // back to the plain purchase flow for the product.
	        view.setPremiumOnClick(premiumProduct -> {
	            ProductDetails.SubscriptionOfferDetails offerDetails = premiumProduct.offer;
	            
	            if(offerDetails != null)
				{
					billing.launchSubscriptionPurchaseFlow(ActivityGoPremium.this, premiumProduct.product, offerDetails);
				}
	            else
				{
					billing.launchPurchaseFlow(ActivityGoPremium.this, premiumProduct.product);
					
				}
	        });
	        
		}
		@Override
	    protected void onDestroy() {
	        super.onDestroy();
	        billing.removeListener(purchaseListener);
	   }
		
	
}
