/*
 * Holds state shared by every activity. It starts Flurry analytics at creation and keeps the ad
 * switch, which is true by default and turned off by MainActivity for "noads". It also keeps the
 * NPA flag and builds the AdMob request that banners and interstitials use.
 */
package com.dalraren.pondokgame;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class MyApplication extends Application {

    private boolean showAds = true;

    private boolean NPA = false;

    public void onCreate() {
        super.onCreate();

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, getString( R.string.flurry_api_key ));

    }

    /**
     * Every request limits ad content to rating G; when NPA is set, the extras also carry "npa" =
     * "1".
     */
    public AdRequest getAdRequest(){

        Bundle extras = new Bundle();

        // set content rating G
        extras.putString( "max_ad_content_rating", "G" );

        if ( NPA ) {
            Log.d ( "npa", "1" );
            extras.putString( "npa", "1" );
        } else {
            Log.d ( "npa", "0" );
        }

        return new AdRequest.Builder()
                .addNetworkExtrasBundle( AdMobAdapter.class, extras )
                .build();

    }

    public boolean getShowAds() { return showAds;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void setNPA(boolean NPA) {
        this.NPA = NPA;
    }


}
