/*
 * Checks the menu screen: the ad consent dialog on first start, how a stored choice is applied on
 * later starts, where the menu buttons lead, the no-ads purchase paths through billing, the
 * interstitial shown when returning to the menu, the current locale, and when the rating prompt
 * appears. The consent choice lives in the "PrefFile" preferences as 1 for agree and 2 for
 * decline. Its ad requests are counted by npa log value: "0" after agreeing, "1" after declining.
 * Each start() builds a new MainActivity through setup, so several calls in one test count as
 * several launches for the rate prompt.
 */
package com.dalraren.pondokgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;

import hotchemi.android.rate.AppRate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application holds the showAds flag that purchases and setShowAds change and that the
     * tests read back.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * Runs before and after each test. Clearing AppRate's static singleton by reflection makes the
     * next launch build a fresh prompt, so one test's launch counting and prompt state cannot leak
     * into another.
     */
    @Before
    @After
    public void freshRatePrompt() {
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
    }

    private SharedPreferences consentPrefs() {
        return app.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
    }

    /**
     * The key is the package name followed by the consent_pref_key string, which the activity is
     * expected to read.
     */
    private String consentKey() {
        return app.getPackageName() + app.getString(R.string.consent_pref_key);
    }

    private void storeConsent(int consent) {
        // commit() writes synchronously, so the value is in place before the activity is built.
        consentPrefs().edit().putInt(consentKey(), consent).commit();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Throws if the dialog has no view with that id.
     */
    private boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void agreeingToAdsStoresItLoadsAdsAndLetsTheDialogClose() {
        MainActivity main = start();
        // With no stored consent, the first start must show a dialog that cannot be cancelled. No
        // interstitial may exist until a choice is made.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(main.mInterstitialAd);

        // Agreeing must store 1, log one npa "0" request and load the interstitial. The dialog
        // stays open, swapping its two choice buttons for the accepted text and a close button.
        dialog.findViewById(R.id.agreeButton).performClick();

        assertEquals(1, consentPrefs().getInt(consentKey(), 0));
        assertEquals(1, Screen.adRequests("0"));
        assertTrue(main.mInterstitialAd.isLoaded());
        assertFalse(shown(dialog, R.id.agreeButton) || shown(dialog, R.id.noAgreeButton));
        assertTrue(shown(dialog, R.id.textViewAccepted) && shown(dialog, R.id.closeWindow));
        dialog.findViewById(R.id.closeWindow).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void decliningStoresItAndAsksForNonPersonalisedAds() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.noAgreeButton).performClick();

        // Declining must store 2, log the ad request with npa "1", and show the declined text
        // instead of the accepted one.
        assertEquals(2, consentPrefs().getInt(consentKey(), 0));
        assertEquals(1, Screen.adRequests("1"));
        assertTrue(shown(dialog, R.id.textViewDeclined) && !shown(dialog, R.id.textViewAccepted));
    }

    @Test
    public void aLaterStartAppliesTheStoredChoiceWithoutAsking() {
        // A stored decline means no dialog at all on start, yet the ads still load, with npa "1".
        storeConsent(2);
        MainActivity main = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, Screen.adRequests("1"));
        assertTrue(main.mInterstitialAd.isLoaded());
    }

    @Test
    public void theMenuOpensLearnTestTheStoreAndThePrivacyPolicy() {
        storeConsent(1);
        MainActivity main = start();
        List<Intent> opened = new ArrayList<>();
        // Each button is clicked in turn, and the intent it started is taken off Robolectric's
        // queue right away. That way index i in opened matches the ith name.
        for (String button : new String[] {"Learn", "Test", "Recommend", "Privacy policy"}) {
            Screen.click(main, button);
            opened.add(shadowOf(main).getNextStartedActivity());
        }
        assertEquals(LearnSelectActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(TestPlayActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, opened.get(2).getAction());
        assertEquals("market://details?id=com.dalraren.pondokgame", opened.get(2).getDataString());
        assertEquals(Intent.ACTION_VIEW, opened.get(3).getAction());
        assertEquals(main.getString(R.string.privacy_policy_link), opened.get(3).getDataString());
    }

    @Test
    public void removingAdsWithNoStoreLeavesTheAppUnpaid() {
        storeConsent(1);
        MainActivity main = start();
        // Idling before and after the click runs any work posted to the main looper. With no store
        // service bound, ads must stay on and the button stay visible.
        ShadowLooper.idleMainLooper();
        Screen.click(main, "Remove ads");
        ShadowLooper.idleMainLooper();
        assertTrue(app.getShowAds());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonNoads).getVisibility());
    }

    @Test
    public void onlyABoughtNoadsTurnsAdsOff() {
        storeConsent(1);
        MainActivity main = start();
        // A purchase of any product id other than "noads" leaves ads on. The second argument is
        // null in both calls.
        main.onProductPurchased("other", null);
        assertTrue(app.getShowAds());
        main.onProductPurchased("noads", null);
        assertFalse(app.getShowAds());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.buttonNoads).getVisibility());
    }

    /** A store that reports "noads" owned, as the test's own call. */
    private static IInAppBillingService storeOwningNoads() {
        // Every method except getPurchases answers 0 when it returns int and null otherwise.
        // getPurchases checks its third argument: for "inapp" it reports one purchase whose data
        // names the noads product, with an empty signature. For any other type both lists are
        // empty.
        return (IInAppBillingService) Proxy.newProxyInstance(IInAppBillingService.class.getClassLoader(),
                new Class<?>[] {IInAppBillingService.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("getPurchases")) {
                        return method.getReturnType() == int.class ? 0 : null;
                    }
                    boolean inapp = "inapp".equals(args[2]);
                    Bundle purchases = new Bundle();
                    purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(
                            inapp ? List.of("{\"productId\":\"noads\"}") : List.of()));
                    purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(
                            inapp ? List.of("") : List.of()));
                    return purchases;
                });
    }

    @Test
    public void noadsOwnedAtBillingStartTurnsAdsOffAndTheStoreIsReleased() {
        IInAppBillingService store = storeOwningNoads();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // A bind of this store intent is answered with this binder. Its queryLocalInterface hands
        // back the proxy, which an AIDL asInterface call returns as is instead of wrapping a
        // remote binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), new Binder() {
                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        return store;
                    }
                });
        // Runs AsyncTask background work at once on the calling thread, so the purchase query
        // finishes within setup and the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        storeConsent(1);
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();

        // Finding noads among the in-app purchases must turn ads off and hide the Remove ads
        // button.
        assertFalse(app.getShowAds());
        assertEquals(View.INVISIBLE, menu.get().findViewById(R.id.buttonNoads).getVisibility());
        // Destroying the activity must unbind the store connection exactly once.
        menu.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void comingBackToTheMenuShowsTheInterstitialAndAsksForAnother() {
        storeConsent(1);
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, Screen.adRequests("0"));

        // Leaving for Learn and coming back restarts and resumes the same activity.
        // InterstitialAd.show clears its loaded flag and calls onAdClosed, so a loaded ad plus a
        // second npa "0" request afterwards mean a new ad was asked for after the shown one
        // closed.
        Screen.click(menu.get(), "Learn");
        menu.pause().stop().restart().resume();

        assertEquals(2, Screen.adRequests("0"));
        assertTrue(menu.get().mInterstitialAd.isLoaded());
    }

    @Test
    public void withAdsOffNoInterstitialLoadsOrShows() {
        storeConsent(1);
        app.setShowAds(false);
        // Ads are off before the activity is built, so neither the start nor the return to the
        // menu may create an interstitial or log a request.
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        menu.pause().stop().restart().resume();
        assertNull(menu.get().mInterstitialAd);
        assertEquals(0, Screen.adRequests("0"));
    }

    /**
     * The fr-rFR qualifier puts fr_FR first in the configuration's locale list, and
     * getCurrentLocale must return that entry.
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void theCurrentLocaleIsTheConfigurationsFirst() {
        storeConsent(1);
        assertEquals(Locale.FRANCE, start().getCurrentLocale());
    }

    private void installedDaysAgo(int days) {
        // Backdates the rating library's stored install time by whole days of 86,400,000 ms each;
        // for example, 3 gives now minus 259,200,000 ms. The long constant keeps the product from
        // overflowing int.
        app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - days * 86_400_000L).commit();
    }

    @Test
    public void theRatePromptWaitsForThreeLaunches() {
        // The install is backdated only after the first launch. By the second launch three days
        // have passed but nothing shows; the third launch brings the prompt up.
        storeConsent(1);
        start();
        installedDaysAgo(3);
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theRatePromptWaitsForThreeDays() {
        // Three launches come first with only two days gone, and nothing shows. Once three days
        // have passed, the fourth launch shows the prompt.
        storeConsent(1);
        start();
        start();
        installedDaysAgo(2);
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        installedDaysAgo(3);
        start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
