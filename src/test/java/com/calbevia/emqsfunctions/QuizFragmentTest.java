/*
 * Robolectric tests of the quiz screen, which is opened through the Quiz entry before each test.
 * Each item shows a statement and four radio options, a0 to a3. Prev and Next move between twelve
 * distinct items and keep each pick. Finish on the last item opens a score dialog: its negative
 * button starts a review with coloured options, its positive button a retake, and its neutral
 * button a return to the main screen. Right answers come from the question file through
 * RunApp.question.
 */
package com.calbevia.emqsfunctions;

import static com.calbevia.emqsfunctions.RunApp.find;
import static com.calbevia.emqsfunctions.RunApp.press;
import static com.calbevia.emqsfunctions.RunApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizFragmentTest {

    /**
     * Expected option text colours: NORMAL when nothing marks the option and GREEN for the right
     * option in review. A wrong pick is Color.RED.
     */
    private static final int NORMAL = Color.rgb(99, 0, 0);
    private static final int GREEN = Color.rgb(0, 192, 0);

    private MainActivity activity;

    @Before
    public void openQuiz() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, "btnQuiz");
    }

    private String statement() {
        return ((TextView) find(activity, "question")).getText().toString();
    }

    private int right() throws Exception {
        // Gives the right option's index, which option(i) maps to a<i>, by looking up the
        // statement on screen.
        return Integer.parseInt(RunApp.question(activity, statement()).getString("CorrectAnswer"));
    }

    private RadioButton option(int i) {
        return (RadioButton) find(activity, "a" + i);
    }

    /** Goes Next until item 12 and taps Finish. */
    private AlertDialog finish() {
        // Next is hidden only on the last item, so the loop stops there whichever item it starts
        // on.
        while (find(activity, "Next").isShown()) {
            tap(activity, "Next");
        }
        tap(activity, "Finish");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void twelveItemsWithPicksKeptByNextAndPrev() {
        assertFalse(find(activity, "Prev").isShown());
        assertFalse(find(activity, "Finish").isShown());
        String first = statement();
        // performClick on a RadioButton checks it, as a tap would.
        option(2).performClick();
        tap(activity, "Next");
        assertTrue(find(activity, "Prev").isShown());
        option(1).performClick();
        tap(activity, "Prev");
        assertEquals(first, statement());
        assertTrue(option(2).isChecked());
        tap(activity, "Next");
        // Item two still holds option 1 after going back and forth, so each item keeps its own
        // pick.
        assertTrue(option(1).isChecked());

        Set<String> seen = new HashSet<>();
        seen.add(first);
        // Collects every statement up to the last item. Twelve distinct texts mean no item
        // repeats.
        while (find(activity, "Next").isShown()) {
            seen.add(statement());
            tap(activity, "Next");
        }
        seen.add(statement());
        assertEquals(12, seen.size());
        assertTrue(find(activity, "Finish").isShown());
        assertTrue(find(activity, "Prev").isShown());
    }

    @Test
    public void allRightPicksScoreTwelve() throws Exception {
        while (find(activity, "Next").isShown()) {
            option(right()).performClick();
            tap(activity, "Next");
        }
        option(right()).performClick();
        tap(activity, "Finish");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Score is:", shadowOf(dialog).getTitle().toString());
        // The message has two spaces on each side of the slash.
        assertEquals("12  /  12", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void scoreCountsARightPickButNotAWrongOrUnansweredOne() throws Exception {
        option(right()).performClick();
        tap(activity, "Next");
        // A wrong pick on item two, with items three to twelve left unanswered, so only item one
        // scores.
        option((right() + 1) % 4).performClick();
        assertEquals("1  /  12", shadowOf(finish()).getMessage().toString());
    }

    @Test
    public void reviewShowsAWrongPickRedAndTheRightOptionGreen() throws Exception {
        int wrong = (right() + 1) % 4;
        option(wrong).performClick();
        // The negative button starts review back at item one, where Prev is hidden.
        press(finish(), AlertDialog.BUTTON_NEGATIVE);

        assertFalse(find(activity, "Prev").isShown());
        assertEquals(Color.RED, option(wrong).getCurrentTextColor());
        assertEquals(GREEN, option(right()).getCurrentTextColor());
        // (right + 2) % 4 is neither the pick (right + 1) % 4 nor the right option. Example: right
        // 1 gives pick 2 and untouched option 3.
        assertEquals(NORMAL, option((right() + 2) % 4).getCurrentTextColor());

        // unanswered: only the right option is coloured
        tap(activity, "Next");
        for (int i = 0; i < 4; i++) {
            assertEquals(i == right() ? GREEN : NORMAL, option(i).getCurrentTextColor());
        }
    }

    @Test
    public void retakeClearsPicksAndShowsItemOneInQuizMode() throws Exception {
        String first = statement();
        option(right()).performClick();
        press(finish(), AlertDialog.BUTTON_POSITIVE);

        assertEquals(first, statement());
        assertFalse(find(activity, "Prev").isShown());
        for (int i = 0; i < 4; i++) {
            assertFalse(option(i).isChecked());
            assertEquals(NORMAL, option(i).getCurrentTextColor());
        }
        // Finishing straight after the retake without picking scores zero, which shows the earlier
        // pick was cleared.
        assertEquals("0  /  12", shadowOf(finish()).getMessage().toString());
    }

    @Test
    public void homeGoesBackToTheMainScreen() {
        press(finish(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(find(activity, "btnQuiz").isShown());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        // With the fragment removed, the adView found is the main screen's banner.
        assertEquals(View.VISIBLE, find(activity, "adView").getVisibility());
    }
}
