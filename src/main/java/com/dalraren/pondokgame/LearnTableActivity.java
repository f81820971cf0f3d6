/*
 * Shows the full multiplication table for the digit passed as "d", from ×1 to ×10, and passes the
 * same digit to LearnPlayActivity when the learner chooses to play.
 */
package com.dalraren.pondokgame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

public class LearnTableActivity extends AppCompatActivity {

    private int selectedD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_table);

        if(((MyApplication)getApplication()).getShowAds()) {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.loadAd(((MyApplication)getApplication()).getAdRequest());
        }

        Bundle extras = getIntent().getExtras();
        selectedD = extras.getInt("d");

        String tableString = "";

        // Builds one line per multiplier; for 7 the lines run from "7 × 1 = 7" to "7 × 10 = 70",
        // each ending in a newline.
        for (int i=1; i<=10; i++){
            tableString += Integer.toString(selectedD)+" × "+Integer.toString(i)+" = "+Integer.toString(selectedD*i)+"\n";
        }

        ((TextView)findViewById(R.id.textTable)).setText(tableString);

    }

    /**
     * Passes selectedD on as "d", which LearnPlayActivity reads as its first factor.
     */
    public void toPlay(View v){

        Intent playIntent = new Intent( LearnTableActivity.this, LearnPlayActivity.class );
        playIntent.putExtra("d", selectedD);
        startActivity(playIntent);
    }

}
