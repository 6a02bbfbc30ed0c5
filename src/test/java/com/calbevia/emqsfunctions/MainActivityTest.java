package com.calbevia.emqsfunctions;

import static com.calbevia.emqsfunctions.RunApp.find;
import static com.calbevia.emqsfunctions.RunApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        JSONArray answers = RunApp.question(activity, statement).getJSONArray("Answers");
        for (int i = 0; i < 4; i++) {
            RadioButton option = (RadioButton) find(activity, "a" + i);
            assertTrue(option.isShown());
            assertEquals(answers.getJSONObject(i).getString("Answer"), option.getText().toString());
        }
        assertEquals("What does the following statement express?", ((TextView) find(activity, "textView1")).getText().toString());
        assertTrue(find(activity, "adView").isShown());
    }
}
