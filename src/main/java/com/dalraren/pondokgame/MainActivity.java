/*
 * Acts as the main menu and sets up in-app billing, ad consent, rating prompts and interstitial
 * ads. Its buttons route to the learn, test, store and privacy screens. The billing callbacks
 * clear MyApplication's shared ad flag when the "noads" product is owned or bought, and every
 * other screen reads that flag before loading ads. The interstitial is created only in initAds
 * when ads are on, reloads after each close, and is shown from onStart on every start after the
 * first.
 */
package com.dalraren.pondokgame;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dalraren.pondokgame.util.ConsentAd;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import hotchemi.android.rate.AppRate;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    BillingProcessor bp;

    InterstitialAd mInterstitialAd;

    /**
     * Billing errors leave the ad flag unchanged.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    /**
     * Once billing is ready, queries the purchases already owned. If the query succeeds and
     * "noads" is among them, ads are switched off for the whole application and the purchase
     * button is hidden.
     */
    @Override
    public void onBillingInitialized() {

        //вичитаваме котнент
        boolean loadBillingData = bp.loadOwnedPurchasesFromGoogle();
        if (loadBillingData) {
            //ако е куплено
            boolean purchased = bp.isPurchased("noads");
            if (purchased) {
                //маркираме куплено
                ((MyApplication)getApplication()).setShowAds(false);
                findViewById(R.id.buttonNoads).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Has the same effect as an owned purchase, applied right after a successful "noads" purchase
     * started from removeAds.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (productId.equals("noads")){
            //  маркираме куплено
            ((MyApplication)getApplication()).setShowAds(false);
            findViewById(R.id.buttonNoads).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }




    /**
     * Counts starts of this activity; the first start is skipped, so no interstitial appears at
     * launch.
     */
    private int showAdCounter=0;

    private void initBP(){
        // This activity is both the host and the callback handler for the billing processor.
        bp = new BillingProcessor(this, getString(R.string.license_key), this);
    }

    private void initConsent(){
        ConsentAd consentAd = new ConsentAd();
        consentAd.init(this);
    }

    /**
     * Must have run before onStart whenever ads are on, because the interstitial exists only after
     * this method.
     */
    public void initAds() {
        boolean showAds = ((MyApplication)getApplication()).getShowAds();
        if(showAds) {
            MobileAds.initialize(getApplicationContext(), getString(R.string.ad_app_id));
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            // Reloading after each close keeps an ad ready for the next return to this screen.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(((MyApplication)getApplication()).getAdRequest());

    }

    private void initRateMe(){
        //rateme
        AppRate.with(this)
                .setInstallDays(3)
                .setLaunchTimes(3)
                .monitor();
    }

    private void showRateMe(){
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * On API 24 and later, uses the first locale in the configuration's list; older versions read
     * the single locale field.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public Locale getCurrentLocale() {
        Locale locale;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        return locale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initBP();
        initConsent();
        initRateMe();
        showRateMe();
    }

    @Override
    protected void onStart() {
        super.onStart();

        boolean showAds = ((MyApplication)getApplication()).getShowAds();
        if(showAds) {
            // For example, the first start takes the counter to 1 and shows no ad; returning from
            // a child screen takes it to 2 and shows an ad if one is loaded.
            showAdCounter++;
            if ((showAdCounter > 1)) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor handles results from its own purchase flow, and all other results
        // fall through to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    public void toLearn(View v){

        FlurryAgent.logEvent("Main_Learn_Click");
        Intent learnIntent = new Intent(MainActivity.this, LearnSelectActivity.class);
        startActivity(learnIntent);
    }

    public void toTest(View v){

        FlurryAgent.logEvent("Main_Test_Click");
        Intent testIntent = new Intent(MainActivity.this, TestPlayActivity.class);
        startActivity(testIntent);
    }

    /**
     * The pressed view's tag holds the package id of the app to open in the store.
     */
    public void toRecommend(View v){

        FlurryAgent.logEvent("Main_Recommend_Click");
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id="+v.getTag().toString()));
        startActivity(goToMarket);
    }

    /**
     * Starts the purchase flow; the result arrives through onActivityResult and then
     * onProductPurchased.
     */
    public void removeAds(View v){
        bp.purchase(this, "noads");
    }

    public void showPrivacyPolicy(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString( R.string.privacy_policy_link)));
        startActivity(intent);
    }

}
