/*
 * Drives the three learning screens. The digit picker starts the table screen with the digit in
 * the "d" extra. The table screen lists that digit's ten products and starts the play screen with
 * the same extra. The play screen then walks through the products one at a time. Ad requests are
 * counted through Screen.adRequests, which counts "npa" log entries with a given message.
 */
package com.dalraren.pondokgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    /**
     * Builds the launch intent each learning screen reads its digit from, under the extra key "d".
     * The tests read it back with a default of 0, so a missing extra shows up as 0.
     */
    private static Intent withDigit(Class<?> screen, int d) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("d", d);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void aDigitButtonOpensThatDigitsTable() {
        LearnSelectActivity select = Robolectric.buildActivity(LearnSelectActivity.class).setup().get();
        // Setting the picker up must log exactly one ad request with npa "0".
        assertEquals(1, Screen.adRequests("0"));
        // Clicks the first view whose text contains "7". The picker is expected to start the table
        // screen for that digit.
        Screen.click(select, "7");
        Intent table = shadowOf(select).getNextStartedActivity();
        assertEquals(LearnTableActivity.class.getName(), table.getComponent().getClassName());
        assertEquals(7, table.getIntExtra("d", 0));
    }

    @Test
    public void theTableListsTenProductsAndPlayKeepsTheDigit() {
        LearnTableActivity table = Robolectric.buildActivity(LearnTableActivity.class,
                withDigit(LearnTableActivity.class, 4)).setup().get();
        // For digit 4 the text holds ten lines, n = 1 to 10, each "4 × n = 4n" and each ending in
        // a newline, the last one included.
        assertEquals("4 × 1 = 4\n4 × 2 = 8\n4 × 3 = 12\n4 × 4 = 16\n4 × 5 = 20\n"
                + "4 × 6 = 24\n4 × 7 = 28\n4 × 8 = 32\n4 × 9 = 36\n4 × 10 = 40\n",
                text(table.findViewById(R.id.textTable)));
        Screen.click(table, "Play");
        Intent play = shadowOf(table).getNextStartedActivity();
        assertEquals(LearnPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(4, play.getIntExtra("d", 0));
    }

    @Test
    public void guessingEachProductStepsThroughTheTable() {
        // Registers media info for every sound source, so play.mp can take the effect resources
        // checked below.
        Screen.allowSounds();
        int d = 2;
        LearnPlayActivity play = Robolectric.buildActivity(LearnPlayActivity.class,
                withDigit(LearnPlayActivity.class, d)).setup().get();
        View next = play.findViewById(R.id.buttonNext);
        View textR = play.findViewById(R.id.textR);
        int[] answers = {R.id.buttonA1, R.id.buttonA2, R.id.buttonA3, R.id.buttonA4};
        boolean triedWrong = false;
        // Each round starts with the product revealed, the Next button visible and the answer
        // buttons hidden. For example, round n = 3 reads 2, 3 and 6.
        for (int n = 1; n <= 10; n++) {
            assertEquals(d + " " + n + " " + d * n, text(play.findViewById(R.id.textD1)) + " "
                    + text(play.findViewById(R.id.textD2)) + " " + text(textR));
            assertEquals(View.VISIBLE, next.getVisibility());
            assertEquals(View.INVISIBLE, play.findViewById(R.id.buttonA1).getVisibility());

            // Next hides the product behind "?" and shows four distinct candidate answers, one of
            // which must equal d × n.
            next.performClick();
            assertEquals("?", text(textR));
            Button right = null;
            Set<String> shown = new HashSet<>();
            for (int id : answers) {
                Button answer = play.findViewById(id);
                assertEquals(View.VISIBLE, answer.getVisibility());
                assertTrue("shown twice: " + text(answer), shown.add(text(answer)));
                if (text(answer).equals(Integer.toString(d * n))) {
                    right = answer;
                } else if (!triedWrong) {
                    answer.performClick();
                    triedWrong = true;
                    assertEquals(Color.parseColor("#e6130c"), answer.getCurrentTextColor());
                    assertEquals(R.raw.effect_wrong, shadowOf(play.mp).getSourceResId());
                    // Two seconds pass so any delayed reaction to the wrong tap has run. The
                    // product must still be hidden, so a wrong answer keeps the same round.
                    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                    assertEquals("?", text(textR));
                }
            }
            // right is null only if no button showed the product, and the test then fails with an
            // exception.
            right.performClick();
            right.performClick(); // a second tap before the next product counts nothing
            assertEquals(Color.parseColor("#94c250"), right.getCurrentTextColor());
            assertEquals(R.raw.effect_correct, shadowOf(play.mp).getSourceResId());
            // One second of main-loop time lets the screen move on to the next product, which the
            // loop's first assert checks.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertTrue(triedWrong);
        // After the tenth correct answer the play screen must be closing itself.
        assertTrue(play.isFinishing());
    }

    @Test
    public void withAdsOffNoLearnScreenAsksForABanner() {
        ((MyApplication) RuntimeEnvironment.getApplication()).setShowAds(false);
        // With showAds false on the application, none of the three screens may log an npa "0" ad
        // request.
        Robolectric.buildActivity(LearnSelectActivity.class).setup();
        Robolectric.buildActivity(LearnTableActivity.class, withDigit(LearnTableActivity.class, 2)).setup();
        Robolectric.buildActivity(LearnPlayActivity.class, withDigit(LearnPlayActivity.class, 2)).setup();
        assertEquals(0, Screen.adRequests("0"));
    }
}
