/*
 * Plays whole multiplication tests on the test screen through one helper, play, which answers each
 * question right or wrong as asked and checks the screen after every tap. Each question shows two
 * factors from 2 to 9, a hidden product and four distinct answers. A tap colours the chosen
 * button, plays the matching effect on mp, and updates two ten-symbol rows counting right and
 * wrong answers. When the result frame appears, the helper checks the counts and end sound, and
 * the tests check the title and the way back to the menu.
 */
package com.dalraren.pondokgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TestPlayTest {

    private static final int[] ANSWERS = {R.id.buttonA1, R.id.buttonA2, R.id.buttonA3, R.id.buttonA4};

    /**
     * Sounds need media info before each test builds the screen, because the taps play effects on
     * mp.
     */
    @Before
    public void sounds() {
        Screen.allowSounds();
    }

    private static String text(TestPlayActivity test, int id) {
        return ((TextView) test.findViewById(id)).getText().toString();
    }

    /**
     * Ten symbols: n of the first, then 10 − n of the second. For example, dots(3) is three of the
     * first and seven of the second; n above 10 makes repeat throw.
     */
    private static String dots(int n) {
        return "\u25CF".repeat(n) + "\u25CB".repeat(10 - n);
    }

    /** Answers wrong while it can until {@code wrongs} are wrong, then right, until the result shows. */
    private static TestPlayActivity play(int wrongs) {
        TestPlayActivity test = Robolectric.buildActivity(TestPlayActivity.class).setup().get();
        Set<Integer> asked = new HashSet<>();
        int right = 0;
        int wrong = 0;
        // The loop has no cap of its own and ends only when the screen shows its result frame.
        while (test.findViewById(R.id.resultFrame).getVisibility() != View.VISIBLE) {
            int d1 = Integer.parseInt(text(test, R.id.textD1));
            int d2 = Integer.parseInt(text(test, R.id.textD2));
            assertTrue(d1 >= 2 && d1 <= 9 && d2 >= 2 && d2 <= 9);
            // No product may be asked twice within one run.
            assertTrue("asked twice: " + d1 * d2, asked.add(d1 * d2));
            assertEquals("?", text(test, R.id.textR));
            Button correct = null;
            Button incorrect = null;
            Set<String> shown = new HashSet<>();
            for (int id : ANSWERS) {
                Button answer = test.findViewById(id);
                assertTrue("shown twice: " + answer.getText(), shown.add(answer.getText().toString()));
                if (answer.getText().toString().equals(Integer.toString(d1 * d2))) {
                    correct = answer;
                } else {
                    incorrect = answer;
                }
            }
            assertNotNull(correct);
            // Wrong answers come first. The first wrongs questions get the last non-matching
            // button in ANSWERS order, and every later question gets the matching one.
            boolean goWrong = wrong < wrongs;
            Button pick = goWrong ? incorrect : correct;
            pick.performClick();
            pick.performClick(); // a second tap before the next question counts nothing
            if (goWrong) {
                wrong++;
            } else {
                right++;
            }
            assertEquals(Color.parseColor(goWrong ? "#e6130c" : "#94c250"), pick.getCurrentTextColor());
            assertEquals(goWrong ? R.raw.effect_wrong : R.raw.effect_correct, shadowOf(test.mp).getSourceResId());
            assertEquals(dots(right), text(test, R.id.textProgress));
            assertEquals(dots(wrong), text(test, R.id.textFails));
            // One second of main-loop time moves the screen on to the next question or to the
            // result.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // The run must end with exactly the wrongs asked for, so the screen may not stop before
        // all are given. The end sound must be the win effect only when right reached 10.
        assertEquals(wrongs, wrong);
        assertEquals(Integer.toString(right), text(test, R.id.resultCorrect));
        assertEquals(Integer.toString(wrong), text(test, R.id.resultWrong));
        assertEquals(right == 10 ? R.raw.effect_win : R.raw.effect_lost, shadowOf(test.mp).getSourceResId());
        return test;
    }

    @Test
    public void aTestOfTenRightAnswersEndsPassedAndGoesBackToTheMenu() {
        // Four wrong answers come first, then right ones until the end. The title must be the good
        // pass, and one npa "0" ad request is logged over the whole run.
        TestPlayActivity test = play(4);
        assertEquals(1, Screen.adRequests("0"));
        assertEquals(test.getString(R.string.message_test_passed_good), text(test, R.id.resultTitle));
        Screen.click(test, "Menu");
        assertTrue(test.isFinishing());
    }

    @Test
    public void theResultTitleFollowsTheWrongAnswers() {
        // Pairs by index: 2 wrong gives the super title, 3 and 5 the good one, 6 and 9 the bad
        // one, and 10 the failed title.
        int[] wrongs = {2, 3, 5, 6, 9, 10};
        int[] titles = {R.string.message_test_passed_super,
                R.string.message_test_passed_good, R.string.message_test_passed_good,
                R.string.message_test_passed_bad, R.string.message_test_passed_bad,
                R.string.message_test_failed};
        // Each pass calls play, which builds a fresh activity, so one run's state does not carry
        // into the next.
        for (int i = 0; i < wrongs.length; i++) {
            TestPlayActivity test = play(wrongs[i]);
            assertEquals("wrongs " + wrongs[i], test.getString(titles[i]), text(test, R.id.resultTitle));
        }
    }
}
