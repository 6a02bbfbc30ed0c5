/*
 * Robolectric tests of the main screen. They check that both entries and the banner show, and that
 * Quiz opens on a question whose four options match the raw question file. They also check that
 * screen width picks the portrait or landscape layouts and orientation lock, and that a question
 * file that fails to open ends in a toast. Tapping, lookup by id name and file parsing come from
 * the RunApp helpers.
 */
package com.calbevia.emqsfunctions;

import static com.calbevia.emqsfunctions.RunApp.find;
import static com.calbevia.emqsfunctions.RunApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.InputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsBothEntriesAndQuizOpensOnAQuestionFromTheFile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(find(activity, "btnQuiz").isShown());
        assertTrue(find(activity, "btnPractice").isShown());
        assertTrue(find(activity, "adView").isShown());

        tap(activity, "btnQuiz");
        CharSequence statement = ((TextView) find(activity, "question")).getText();
        // The shown statement is looked up in funquest.json, so the test holds whichever question
        // the fragment puts up first.
        JSONArray answers = RunApp.question(activity, statement).getJSONArray("Answers");
        for (int i = 0; i < 4; i++) {
            RadioButton option = (RadioButton) find(activity, "a" + i);
            assertTrue(option.isShown());
            // Option a<i> must carry the i-th Answer of that entry, so the options keep file
            // order.
            assertEquals(answers.getJSONObject(i).getString("Answer"), option.getText().toString());
        }
        assertEquals("What does the following statement express?", ((TextView) find(activity, "textView1")).getText().toString());
        assertTrue(find(activity, "adView").isShown());
    }

    /** Opens both screens; the _land layouts have a horizontal quiz and all four options in one row. */
    private void assertLayouts(int lock, int quizOrientation, boolean optionsInOneRow) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, "btnQuiz");
        assertEquals(lock, activity.getRequestedOrientation());
        // The root view of the container's fragment is cast to LinearLayout, and its orientation
        // tells which layout variant was inflated.
        assertEquals(quizOrientation, ((LinearLayout) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView()).getOrientation());

        // Pops the quiz off the back stack, so the menu shows again and btnPractice can be tapped.
        activity.onBackPressed();
        tap(activity, "btnPractice");
        assertEquals(lock, activity.getRequestedOrientation());
        // text1 and text4 share a parent only when all four options sit in one row. Portrait
        // expects them under different parents.
        assertEquals(optionsInOneRow, find(activity, "text1").getParent() == find(activity, "text4").getParent());
    }

    @Test
    public void narrowScreenGivesPortraitLayoutsAndLock() {
        assertLayouts(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, LinearLayout.VERTICAL, false);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void wideScreenGivesLandscapeLayoutsAndLock() {
        assertLayouts(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, LinearLayout.HORIZONTAL, true);
    }

    /** Hands the fragments a question file that can't be read. */
    public static class UnreadableFileActivity extends MainActivity {
        @Override
        public Context getBaseContext() {
            // The real Resources is captured so the replacement shares its assets, metrics and
            // configuration. Only openRawResource changes, and it throws for every id.
            final Resources real = super.getBaseContext().getResources();
            return new ContextWrapper(super.getBaseContext()) {
                @Override
                public Resources getResources() {
                    return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                        @Override
                        public InputStream openRawResource(int id) {
                            throw new NotFoundException("unreadable");
                        }
                    };
                }
            };
        }
    }

    @Test
    public void unreadableQuestionFileEndsInAToast() {
        for (String entry : new String[] {"btnQuiz", "btnPractice"}) {
            // A fresh activity for each entry, since after the first tap the menu stays GONE.
            MainActivity activity = Robolectric.buildActivity(UnreadableFileActivity.class).setup().get();
            tap(activity, entry);
            assertEquals("Sorry, an exception has occurred", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, find(activity, "menu").getVisibility());
        }
    }
}
