/*
 * Runs a multiplication quiz with random factors from 2 to 9, and each question offers four
 * buttons with one correct answer. history stores the products already asked, so no product
 * repeats, even from different factor pairs such as 3 × 4 and 2 × 6. Correct and wrong presses
 * raise progress and fails, each shown as a row of ten marks. One second after each press,
 * initTest asks the next question, until either counter reaches 10 and showResultFrame grades the
 * run.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class TestPlayActivity extends AppCompatActivity {

    MediaPlayer mp;

    private TextView textD1;
    private TextView textD2;
    private TextView textR;
    private TextView textProgress;
    private TextView textFails;

    private Button buttonA1;
    private Button buttonA2;
    private Button buttonA3;
    private Button buttonA4;

    /**
     * Products asked so far, stored as strings and compared with currentMultiplicationString().
     */
    ArrayList<String> history=new ArrayList<String>();

    private int currentD1;
    private int currentD2;
    private int progress=0;
    private int fails=0;

    private void initAds(){

        if(((MyApplication)getApplication()).getShowAds()) {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.loadAd(((MyApplication)getApplication()).getAdRequest());
        }
    }

    /**
     * Plays a raw resource by name on the shared player, releasing the previous player first; a
     * non-empty nextSound is chained to play on completion.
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

    /**
     * Builds a row of n filled marks, then empty marks up to ten; for example, n = 3 gives 3
     * filled and 7 empty, and n of 10 or more gives only filled marks.
     */
    private String starsString( int n ){
        String retval = "";
        for (int i = 1; i<=n; i++){
            retval += "\u25CF";
        }
        for (int i = n+1; i<=10; i++){
            retval += "\u25CB";
        }
        return retval;
    }

    private String progressString(){
        return starsString(progress);
    }

    private String failsString(){
        return starsString(fails);
    }

    private String currentD1String(){
        return Integer.toString(currentD1);
    }

    private String currentD2String(){
        return Integer.toString(currentD2);
    }

    private int currentMultiplication(){
        return currentD1 * currentD2;
    }

    private String currentMultiplicationString(){
        return Integer.toString(currentMultiplication());
    }

    /**
     * Draws a distractor near the correct product p and retries until it matches no button's text.
     * Below 10, the value is round(p × 0.5 + k) with k from 0 to p, so p = 6 gives 3 to 9.
     * Otherwise it is round(p × 0.75 + k) with k from 0 to below round(p × 0.5), so p = 20 gives
     * 15 to 24. Factors of at least 2 keep p at 4 or more, so both bounds passed to nextInt are
     * positive.
     */
    private String randomAnswerString(){

        String r;
        Random random = new Random();

        do{

            //when currentMultiplication() < 10
            if(currentMultiplication() < 10) {
                r = Integer.toString((int)Math.round(currentMultiplication()*0.5+random.nextInt(currentMultiplication()+1)));
            } else {
                r = Integer.toString((int)Math.round(currentMultiplication()*0.75+random.nextInt((int)Math.round(currentMultiplication()*0.5))));
            }

        }while ( buttonA1.getText().toString().equals(r) ||
                buttonA2.getText().toString().equals(r) ||
                buttonA3.getText().toString().equals(r) ||
                buttonA4.getText().toString().equals(r) );

        return r;

    }

    /**
     * Picks a new question, resets the button colours, and puts the correct answer on a random
     * button before filling the others with distractors that avoid it.
     */
    private void initTest(){

        Random random = new Random();
        do{
            currentD1 = random.nextInt(8)+2; //0 to 7 plus 2 gives a range from 2 to 9
            currentD2 = random.nextInt(8)+2; //0 to 7 plus 2 gives a range from 2 to 9
        } while( history.contains(currentMultiplicationString()) );
        history.add(currentMultiplicationString());

        textD1.setText(currentD1String());
        textD2.setText(currentD2String());

        textR.setText("?");

        // Clears the green or red text left by the previous answer.
        buttonA1.setTextColor(Color.parseColor("#ffffff"));
        buttonA2.setTextColor(Color.parseColor("#ffffff"));
        buttonA3.setTextColor(Color.parseColor("#ffffff"));
        buttonA4.setTextColor(Color.parseColor("#ffffff"));

        int rightUnit = random.nextInt(4)+1; //генерираме случайно поле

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
     * Grades the finished run. More correct than wrong answers counts as a pass: fewer than 3
     * fails is super, 3 to 5 is good, and 6 or more is bad. A tie or more fails counts as failed;
     * for example, 10 correct with 4 fails shows the good message.
     */
    private void showResultFrame(){

        FrameLayout resultFrame = (FrameLayout)findViewById(R.id.resultFrame);

        TextView resultCorrect = (TextView)findViewById(R.id.resultCorrect);
        TextView resultWrong = (TextView)findViewById(R.id.resultWrong);
        TextView resultTitle = (TextView)findViewById(R.id.resultTitle);

        resultCorrect.setText(Integer.toString(progress));
        resultWrong.setText(Integer.toString(fails));

        //resultMain string
        if (progress > fails){ //test is succesfully passed!

            if ( fails < 3  ){
                resultTitle.setText(getString(R.string.message_test_passed_super));
            } else if ( fails < 6 ){
                resultTitle.setText(getString(R.string.message_test_passed_good));
            } else {
                resultTitle.setText(getString(R.string.message_test_passed_bad));
            }

        } else { //test is failed
            resultTitle.setText(getString(R.string.message_test_failed));
        }

        resultFrame.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_play);

        initAds();

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Preloaded player; the first playSound call stops and releases it.
        mp = MediaPlayer.create(getApplicationContext(), R.raw.effect_win);

        textD1 = (TextView)findViewById(R.id.textD1);
        textD2 = (TextView)findViewById(R.id.textD2);
        textR = (TextView)findViewById(R.id.textR);
        textProgress = (TextView)findViewById(R.id.textProgress);
        textFails = (TextView)findViewById(R.id.textFails);

        buttonA1 = (Button)findViewById(R.id.buttonA1);
        buttonA2 = (Button)findViewById(R.id.buttonA2);
        buttonA3 = (Button)findViewById(R.id.buttonA3);
        buttonA4 = (Button)findViewById(R.id.buttonA4);

        // Both rows start as ten empty marks, since both counters begin at 0.
        textProgress.setText(progressString());
        textFails.setText(failsString());

        initTest();
    }

    /**
     * Accepts one press per question. Revealing the product at once replaces "?", so further
     * presses return early until initTest restores it. The pressed button turns green or red, its
     * counter rises, and one second later the next question or the result frame follows.
     */
    public void answer(View v){

        if ( !textR.getText().toString().equals("?") ) return; //already answered, the next question comes
        Button pressed = (Button)v;
        Handler handler = new Handler();
        textR.setText(currentMultiplicationString());

        //is it correct?
        if ( Integer.parseInt( pressed.getText().toString() ) == currentMultiplication() ) {

            playSound("effect_correct","");

            pressed.setTextColor(Color.parseColor("#94c250"));
            progress++;
            textProgress.setText(progressString());

            handler.postDelayed(new Runnable() {
                public void run() {

                    // The tenth correct answer ends the quiz with the win sound.
                    if ( progress < 10 ){
                        initTest();
                    }else {

                        showResultFrame();
                        playSound("effect_win","");

                    }

                }
            }, 1000);

        } else { //answer is incorrect

            //play "wrong" sound
            playSound("effect_wrong","");

            pressed.setTextColor(Color.parseColor("#e6130c"));
            fails++;
            textFails.setText(failsString());

            handler.postDelayed(new Runnable() {
                public void run() {

                    // Likewise, the tenth wrong answer ends the quiz with the loss sound.
                    if ( fails < 10 ){
                        initTest();
                    }else {

                        showResultFrame();
                        playSound("effect_lost","");

                    }

                }
            }, 1000);

        }

    }

    /**
     * Closes the quiz, returning to the screen that opened it.
     */
    public void toMenu(View v){
        finish();
    }

}
