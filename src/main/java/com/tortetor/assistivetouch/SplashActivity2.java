/*
 * Runs the launch screen. It starts loading a full-screen ad, then on a first run shows a guide
 * followed by a language list, and on later runs goes straight to Main. Confirming a language
 * starts InitTask, which saves the choice, waits up to maxWaitMillis for the ad to load or fail,
 * and then shows the ad if there is one. launchMain opens Main at most once, whether it is reached
 * directly or from an ad callback; it marks the guide as done and finishes this screen a second
 * later. The boolean fields carry this state between the UI thread, the ad callbacks and
 * InitTask's worker thread.
 */
package com.tortetor.assistivetouch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.action.KeyValue;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetor.util.AdsUtils;
import com.tortetor.util.AppUtils;
import com.tortetor.view.SplashGuideLineView;

import java.util.ArrayList;

public class SplashActivity2 extends AppCompatActivity {

    /**
     * Set in onDestroy so that late ad or InitTask callbacks do not launch Main from an activity
     * that is gone.
     */
    public boolean destroyed;
    public boolean adFailed = false;
    public boolean loadFinished = false;
    public InterstitialAd interstitialAd;
    public boolean launched = false;
    protected boolean adsEnabled = true;
    protected boolean guideStepDone = false;
    protected boolean showLanguageSelect = true;
    private KeyValue selectedLanguage = null;
    private int waitedMillis = 0;
    /**
     * Upper bound on InitTask's wait in milliseconds; with 100 ms steps, 3000 allows at most 30
     * polls.
     */
    public int maxWaitMillis = 3000;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this);
        setContentView(R.layout.activity_splash);

        this.adsEnabled = AdsUtils.isAdsEnabled(this);
        if (this.adsEnabled) {
            // InitTask waits for one of these two callbacks (or its time limit).
            InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            SplashActivity2.this.interstitialAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            SplashActivity2.this.adFailed = true;
                        }
                    });
        } else {
            // Marking the ad as failed lets InitTask stop waiting at its first check.
            this.adFailed = true;
        }

        // The guide and the language choice are shown until a run reaches Main (launchMain).
        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("guide_done", false)) {
            showGuide();
        } else {
            // Returning users skip the language list; proceedAfterGuide then calls launchMain
            // directly, with no interstitial.
            this.showLanguageSelect = false;
            proceedAfterGuide();
        }
    }

    @Override
    protected void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    private void showInterstitial() {


        // With no loaded ad (because it failed, timed out or ads are off), Main opens at once.
        if (this.interstitialAd == null || !this.adsEnabled) {

            launchMain();
            return;
        }

        // Dismissed and failed-to-show both clear the ad and open Main. launchMain's guards make a
        // second call harmless.
        this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            public void onAdDismissedFullScreenContent() {
                SplashActivity2.this.interstitialAd = null;
                SplashActivity2.this.launchMain();
            }

            public void onAdFailedToShowFullScreenContent(AdError adError) {
                SplashActivity2.this.interstitialAd = null;
                SplashActivity2.this.launchMain();

            }

            public void onAdShowedFullScreenContent() {
                // While the ad is on screen, popupCounter is set to 1 and the waiting view is made
                // visible in this activity.
                AdsUtils.popupCounter = 1;
                SplashActivity2.this.setWaitingVisibility(View.VISIBLE);
            }
        });
        this.interstitialAd.show(this);
    }

    public void launchMain() {
        // launched makes repeat calls do nothing, and the destroyed and finishing checks keep Main
        // from being started after this screen has gone.
        if (!this.launched && !this.destroyed && !isFinishing()) {
            Intent mainIntent;
            if (this.adsEnabled) {
                initializeApp();
            }
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("guide_done", true).apply();
            mainIntent = new Intent(this, Main.class);
            startActivity(mainIntent);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    SplashActivity2.this.finish();
                }
            }, 1000);
            // launched is set right after the delayed finish is posted, so any later call during
            // that second is ignored.
            this.launched = true;
        }
    }


    public void setupLanguageList() {
        ArrayList<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("auto", getResources().getString(R.string.txt_lang_auto)));
        list.addAll(AppUtils.getLanguages());

        final RadioGroup radioGroup = findViewById(R.id.language);
        int _index = 0;

        for (KeyValue idx : list) {

            RadioButton rdbtn = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_layout, null);
            // Each button's id is its index in list, which lets the change listener map checkedId
            // straight back with list.get. For example, checking the third button gives id 2 and
            // the second entry from AppUtils.getLanguages().
            rdbtn.setId(_index);
            rdbtn.setText(idx.value);

            // If the font asset cannot be loaded, the button keeps its default typeface.
            try {
                rdbtn.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/sans_regular.ttf"));
            } catch (Exception e) {
            }

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.radio_button_height));
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.radio_button_margin_left);

            rdbtn.setPadding(params.leftMargin, 0, 0, 0);
            radioGroup.addView(rdbtn, params);
            if (_index == 0) {
                // The first button is checked before the listener is attached. selectedLanguage
                // therefore stays null until the user picks an entry, and in that case InitTask
                // saves nothing.
                rdbtn.setChecked(true);
            }
            _index++;
        }


        radioGroup.setOnCheckedChangeListener((group, checkedId) -> SplashActivity2.this.selectedLanguage = list.get(checkedId));

        findViewById(R.id.agree_language_btn).setOnClickListener(view -> confirmLanguage());
    }

    public void initializeApp() {
        EasyTouchApplication app = (EasyTouchApplication) getApplication();
        if (app != null) {
            app.initialize();
        }
    }

    public void confirmLanguage() {

        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }


    public void proceedAfterGuide() {
        // guideStepDone is set even when the activity is finishing, so this step runs at most once
        // per activity instance.
        if (!this.guideStepDone && !this.destroyed) {
            if (!isFinishing()) {
                if (this.showLanguageSelect) {

                    setWaitingVisibility(View.GONE);
                    findViewById(R.id.show_guide).setVisibility(View.GONE);
                    View chooseLanguage = findViewById(R.id.choose_language);
                    if (chooseLanguage != null) {
                        chooseLanguage.setVisibility(View.VISIBLE);
                    }
                    this.setupLanguageList();
                } else {
                    this.launchMain();
                }
            }
            this.guideStepDone = true;
        }
    }


    public void showGuide() {
        setWaitingVisibility(View.GONE);
        findViewById(R.id.choose_language).setVisibility(View.GONE);
        SplashGuideLineView guideLine = findViewById(R.id.show_guide);
        // Ads in the guide load only when the guide first becomes visible, while the finish
        // listener is replaced on every call.
        if (guideLine.getVisibility() != View.VISIBLE) {
            guideLine.setVisibility(View.VISIBLE);
            guideLine.loadAds();
        }
        guideLine.onFinishListener = v -> SplashActivity2.this.proceedAfterGuide();

    }

    /**
     * The spinner is hidden whatever the argument; only waitingView follows it. The ads label
     * becomes invisible but keeps its layout space.
     */
    public void setWaitingVisibility(int visible) {
        View spin = findViewById(R.id.spin_kit);
        if (spin != null) {
            spin.setVisibility(View.GONE);
        }
        View waiting = findViewById(R.id.waitingView);
        if (waiting != null) {
            waiting.setVisibility(visible);
        }
        findViewById(R.id.action_contain_ads_txt).setVisibility(View.INVISIBLE);
    }

    class InitTask extends AsyncTask<String, Integer, String> {
        KProgressHUD progressHud;

        InitTask() {
        }


        protected void onPreExecute() {
            super.onPreExecute();
            this.progressHud = KProgressHUD.create(SplashActivity2.this);
            this.progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            this.progressHud.setAnimationSpeed(2);
            this.progressHud.setDimAmount(0.35f);
            this.progressHud.setCancellable(false);
            this.progressHud.show();
        }


        protected String doInBackground(String... parameters) {
            if (SplashActivity2.this.selectedLanguage != null) {

                // commit writes synchronously on this worker thread, so the stored language is in
                // place before applyLanguage runs.
                SharedPreferences profile = SplashActivity2.this.getSharedPreferences(SplashActivity2.this.getPackageName(), Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor profileEdit = profile.edit();
                profileEdit.putString("language", SplashActivity2.this.selectedLanguage.key);
                profileEdit.commit();
                AppUtils.applyLanguage(SplashActivity2.this);
            }
            // Polls every 100 ms until the ad has loaded, its load has failed, or waitedMillis
            // reaches maxWaitMillis. For example, an ad that loads after 450 ms ends the loop
            // after the fifth poll, at waitedMillis 500.
            while (SplashActivity2.this.interstitialAd == null && !SplashActivity2.this.adFailed && SplashActivity2.this.waitedMillis < SplashActivity2.this.maxWaitMillis) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SplashActivity2.this.waitedMillis += 100;
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any error while dismissing the progress HUD is ignored so that showInterstitial
            // still runs.
            try {
                if (this.progressHud != null && this.progressHud.isShowing()) {
                    this.progressHud.dismiss();
                }
            } catch (Exception e) {
            }
            SplashActivity2.this.loadFinished = true;
            if (!(SplashActivity2.this.destroyed || SplashActivity2.this.isFinishing())) {
                SplashActivity2.this.showInterstitial();
            }
        }
    }
}
