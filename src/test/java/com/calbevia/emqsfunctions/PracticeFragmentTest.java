/*
 * Robolectric tests of the practice screen, which is opened through the Practice entry before each
 * test. Options text1 to text4 are dragged onto the target text5, which turns red for a wrong
 * option and green for the right one. A session runs through twelve items with Next. Finish then
 * opens a dialog whose positive button restarts at item one and whose negative button returns to
 * the main screen.
 */
package com.calbevia.emqsfunctions;

import static com.calbevia.emqsfunctions.RunApp.drag;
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
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PracticeFragmentTest {

    private MainActivity activity;

    @Before
    public void openPractice() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, "btnPractice");
    }

    private TextView view(String name) {
        return (TextView) find(activity, name);
    }

    private int background(String name) {
        // Expects the background to be a plain ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) view(name).getBackground()).getColor();
    }

    private AlertDialog finish() {
        // Eleven Next taps move from item 1 to item 12. There Next must be hidden and Finish is
        // tapped, and the latest dialog is the one Finish opened.
        for (int i = 1; i < 12; i++) {
            assertTrue(find(activity, "btnNext").isShown());
            tap(activity, "btnNext");
        }
        assertFalse(find(activity, "btnNext").isShown());
        tap(activity, "btnFinish");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void droppingAnOptionOnTheTargetChecksIt() throws Exception {
        JSONObject question = RunApp.question(activity, view("tVquest").getText());
        // CorrectAnswer is a 0-based index into Answers, while the views are numbered 1 to 4,
        // hence right + 1.
        int right = Integer.parseInt(question.getString("CorrectAnswer"));
        String answer = question.getJSONArray("Answers").getJSONObject(right).getString("Answer");
        String rightView = "text" + (right + 1);
        // Takes the next view round the ring. For right 0, text1 is right and text2 is wrong; for
        // right 3, text4 is right and text1 is wrong.
        String wrongView = "text" + ((right + 1) % 4 + 1);
        assertEquals(answer, view(rightView).getText().toString());

        drag(find(activity, wrongView), find(activity, "text5"));
        assertEquals("Sorry, try again!", view("text5").getText().toString());
        assertEquals(Color.RED, background("text5"));
        // A wrong drop leaves the dragged option in place.
        assertTrue(view(wrongView).isShown());

        drag(find(activity, rightView), find(activity, "text5"));
        assertEquals("Yes, " + answer + " is the correct answer.", view("text5").getText().toString());
        assertEquals(Color.GREEN, background("text5"));
        // After the right drop only that option stays shown, and the other three are hidden.
        for (int i = 1; i <= 4; i++) {
            assertEquals(("text" + i).equals(rightView), view("text" + i).isShown());
        }
    }

    @Test
    public void sessionOfTwelveEndsInFineAndRetakeShowsItemOneAgain() {
        String first = view("tVquest").getText().toString();
        // Answers item one with text1, whether right or not, before running to the end.
        drag(find(activity, "text1"), find(activity, "text5"));
        AlertDialog dialog = finish();
        assertEquals("Fine!", shadowOf(dialog).getTitle().toString());

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(first, view("tVquest").getText().toString());
        // The target is back to its prompt, so the earlier answer is gone.
        assertEquals("What's the answer?", view("text5").getText().toString());
        assertTrue(find(activity, "btnNext").isShown());
        assertFalse(find(activity, "btnFinish").isShown());
    }

    @Test
    public void homeGoesBackToTheMainScreen() {
        press(finish(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(find(activity, "btnPractice").isShown());
        // An empty container after Home means the fragment was popped off the back stack.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void practiceHoldsItsOwnBanner() {
        View fragmentView = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The banner is looked up inside the fragment's own view, not the activity's.
        assertTrue(fragmentView.findViewById(R.id.adView).isShown());
    }
}
