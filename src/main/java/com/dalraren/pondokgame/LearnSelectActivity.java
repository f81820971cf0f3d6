/*
 * Lists the table digits as buttons. Each button calls selectD, which logs the choice to Flurry
 * and opens LearnTableActivity with the digit as the int extra "d". A banner ad loads only while
 * ads are enabled.
 */
package com.dalraren.pondokgame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class LearnSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_select);

        if(((MyApplication)getApplication()).getShowAds()) {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.loadAd(((MyApplication)getApplication()).getAdRequest());
        }

    }

    /**
     * The button's label is the digit itself, so it must be numeric or parseInt throws.
     */
    public void selectD(View v){
        String digit = ((Button)v).getText().toString();

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("digit", digit);

        FlurryAgent.logEvent("LearnSelect_Digit_Click", parameters);

        Intent tableIntent = new Intent(LearnSelectActivity.this, LearnTableActivity.class);
        tableIntent.putExtra("d", Integer.parseInt(digit));
        startActivity(tableIntent);
    }
}
