/*
 * Drills one multiplication table. The first factor comes from the "d" extra, and the second steps
 * from 1 to 10. Each step has a learn phase, where initLearn shows the full product and a Next
 * button, then a guess phase, where initGuess hides the product behind "?" and fills four buttons
 * with one correct answer and three distractors. The "?" in textR tells answer() that a guess is
 * pending. A correct press writes the product back, waits one second, then advances currentD2 or
 * closes the activity after 10. All sounds share one MediaPlayer, and ads load only while
 * MyApplication reports ads as enabled.
 */
package com.dalraren.pondokgame;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class LearnPlayActivity extends AppCompatActivity {

    /**
     * The player currently in use; playSound stops and releases it before creating the next one,
     * so one sound plays at a time.
     */
    MediaPlayer mp;
    InterstitialAd mInterstitialAd;

    private TextView textD1;
    private TextView textD2;
    private TextView textR;

    private Button buttonNext;

    private Button buttonA1;
    private Button buttonA2;
    private Button buttonA3;
    private Button buttonA4;

    private int currentD1;
    private int currentD2;

    boolean mInterstitialShown = false;

    /**
     * Loads the interstitial with a request built here, which registers a test device, rather than
     * with the shared request from MyApplication.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner and interstitial are set up only when ads are enabled, so otherwise
     * mInterstitialAd stays null; initLearn repeats the same check before touching it.
     */
    private void initAds(){

        if(((MyApplication)getApplication()).getShowAds()) {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.loadAd(((MyApplication)getApplication()).getAdRequest());

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            requestNewInterstitial();
        }
    }




    /**
     * Plays the raw resource whose name is given in sound, looked up by name at runtime. When
     * nextSound is non-empty, the completion listener releases the finished player and starts that
     * second resource on a fresh one, so the two sounds play back to back.
     */
    private void playSound(String sound, final String nextSound){

        int resID=getResources().getIdentifier(sound, "raw", getPackageName());

        if (mp != null)  {
            mp.stop();
            mp.release();
            mp = null;
        }

        mp = MediaPlayer.create(getApplicationContext(), resID);

        if (!nextSound.equals( "" )) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    int resID = getResources().getIdentifier(nextSound, "raw", getPackageName());

                    if (mp != null) {
                        mp.stop();
                        mp.release();
                        mp = null;
                    }

                    mp = MediaPlayer.create(getApplicationContext(), resID);
                    mp.start();
                }
            });
        }

        mp.start();

    }

    private String currentD1String(){
        return Integer.toString(currentD1);
    }

    private String currentD2String(){
        return Integer.toString(currentD2);
    }

    private String currentMultiplicationString(){
        return Integer.toString(currentMultiplication());
    }

    private int currentMultiplication(){
        return currentD1 * currentD2;
    }

    /**
     * Picks a distractor as the product of two random factors, each from 1 up to one past the
     * current factor, and retries until the value differs from every button's current text. For
     * currentD1 = 3 and currentD2 = 2 the factors range over 1..4 and 1..3, so candidates lie
     * between 1 and 12.
     */
    private String randomAnswerString(){

        int r;

        Random random = new Random();

        do{

            r = (random.nextInt(currentD1+1)+1)*(random.nextInt(currentD2+1)+1);

        }while ( buttonA1.getText().toString().equals(Integer.toString(r)) ||
                buttonA2.getText().toString().equals(Integer.toString(r)) ||
                buttonA3.getText().toString().equals(Integer.toString(r)) ||
                buttonA4.getText().toString().equals(Integer.toString(r)) );

        return Integer.toString(r);
    }

    /**
     * Enters the learn phase for the current currentD2. It shows the interstitial if one is
     * loaded, hides the answer buttons, shows Next and displays the full product, so textR no
     * longer reads "?".
     */
    private void initLearn(){
        if(((MyApplication)getApplication()).getShowAds()) {
            if (!mInterstitialShown && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialShown = false;
            }
        }

        // INVISIBLE rather than GONE, so the layout keeps the buttons' space while they are
        // hidden.
        buttonA1.setVisibility(View.INVISIBLE);
        buttonA2.setVisibility(View.INVISIBLE);
        buttonA3.setVisibility(View.INVISIBLE);
        buttonA4.setVisibility(View.INVISIBLE);

        buttonNext.setVisibility(View.VISIBLE);

        textD2.setText(currentD2String());
        textR.setText(currentMultiplicationString());
    }

    /**
     * Enters the guess phase; it runs when Next is pressed, through toNext.
     */
    private void initGuess(){

        // answer() accepts a press only while this marker is shown.
        textR.setText("?");

        buttonNext.setVisibility(View.INVISIBLE);

        buttonA1.setVisibility(View.VISIBLE);
        buttonA1.setTextColor(Color.parseColor("#FFFFFF"));

        buttonA2.setVisibility(View.VISIBLE);
        buttonA2.setTextColor(Color.parseColor("#FFFFFF"));

        buttonA3.setVisibility(View.VISIBLE);
        buttonA3.setTextColor(Color.parseColor("#FFFFFF"));

        buttonA4.setVisibility(View.VISIBLE);
        buttonA4.setTextColor(Color.parseColor("#FFFFFF"));

        Random random = new Random();

        int rightUnit = random.nextInt(4)+1; //генерируем случайный

        // The correct answer is written before any distractor, so randomAnswerString sees it on
        // its button and never repeats it.
        if (1 == rightUnit) {
            buttonA1.setText(currentMultiplicationString());
        }
        if (2 == rightUnit) {
            buttonA2.setText(currentMultiplicationString());
        }
        if (3 == rightUnit) {
            buttonA3.setText(currentMultiplicationString());
        }
        if (4 == rightUnit) {
            buttonA4.setText(currentMultiplicationString());
        }

        if (1 != rightUnit) {
            buttonA1.setText(randomAnswerString());
        }
        if (2 != rightUnit) {
            buttonA2.setText(randomAnswerString());
        }
        if (3 != rightUnit) {
            buttonA3.setText(randomAnswerString());
        }
        if (4 != rightUnit) {
            buttonA4.setText(randomAnswerString());
        }
    }

    /**
     * Reads the table digit, looks up the views and starts at step 1 in the learn phase; the views
     * must be found before initLearn runs, because it uses the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_play);

        initAds();

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Preloaded player; the first playSound call stops and releases it.
        mp = MediaPlayer.create(getApplicationContext(), R.raw.effect_win);

        Bundle extras = getIntent().getExtras();
        // The "d" extra must be present; LearnTableActivity.toPlay supplies it.
        currentD1 = extras.getInt("d");
        currentD2 = 1;

        textD1 = (TextView)findViewById(R.id.textD1);
        textD1.setText(currentD1String());

        textD2 = (TextView)findViewById(R.id.textD2);
        textD2.setText(currentD2String());

        textR = (TextView)findViewById(R.id.textR);
        textR.setText(currentMultiplicationString());

        buttonNext = (Button)findViewById(R.id.buttonNext);

        buttonA1 = (Button)findViewById(R.id.buttonA1);
        buttonA2 = (Button)findViewById(R.id.buttonA2);
        buttonA3 = (Button)findViewById(R.id.buttonA3);
        buttonA4 = (Button)findViewById(R.id.buttonA4);

        initLearn();

    }

    public void toNext(View v){
        initGuess();
    }

    /**
     * Handles a press on any of the four answer buttons, whose text must parse as an integer. A
     * wrong press only turns the button red and leaves "?", so the learner can try again. A
     * correct press turns it green, reveals the product and, one second later, moves to the next
     * factor or finishes.
     */
    public void answer(View v){
        if ( !textR.getText().toString().equals("?") ) return; //already answered, the next product comes
        Button pressed = (Button)v;

        //is it correct?
        if ( Integer.parseInt( pressed.getText().toString() ) == currentMultiplication() ) {

            playSound("effect_correct","");

            pressed.setTextColor(Color.parseColor("#94c250"));
            textR.setText(currentMultiplicationString());

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    // Steps run from 1 to 10; once currentD2 is 10, the activity closes instead of
                    // incrementing.
                    if ( currentD2 < 10 ){ //if there are still multiplications to learn
                        currentD2++;
                        initLearn();
                    }else {
                        finish(); //if not, close this activity
                    }

                }
            }, 1000);

        } else { //answer is incorrect

            //play "wrong" sound
            playSound("effect_wrong","");

            pressed.setTextColor(Color.parseColor("#e6130c"));

        }

    }

}
