/*
 * A quiz screen that loads a JSON question bank from a raw resource, shuffles it once, and steps
 * the user through it one question at a time with four radio-button choices. onViewCreated runs
 * loadQuestions to fill the static questList, then intViews binds the views, sizes the selected
 * and correctAns arrays to that list, and draws the current question. Prev, Next and Finish each
 * save the checked choice through setAnswer before changing quesIndex, and showQuestion redraws
 * everything from quesIndex and those two arrays. Finish scores the answers and offers review
 * colouring, a retake that clears the arrays, or a return home after an optional interstitial ad;
 * a banner ad follows the fragment lifecycle.
 */
package com.calbevia.emqsfunctions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizFragment extends Fragment {

    BufferedReader bReader = null;
    /**
     * Static, so every instance of this fragment shares it; loadQuestions fills and shuffles it,
     * and all other reads go through getQuesList.
     */
    static JSONArray questList = null;

    /**
     * Correct option index (0 to 3) for each shuffled position, or -1 until showQuestion first
     * displays that position and parses it.
     */
    int[] correctAns = null;

    /**
     * Position currently shown; the navigation listeners keep it within 0 to 11, and showQuestion
     * draws from this field rather than from its index argument.
     */
    int quesIndex = 0;

    /**
     * When true, showQuestion colours the options red and green; the Review button sets it, and
     * Retake and Home clear it.
     */
    boolean review = false;

    /**
     * Option index the user chose at each position, with -1 meaning no choice yet; only setAnswer
     * writes real choices.
     */
    int[] selected = null;

    int selectedAnswer = -1;

    TextView textView1;

    TextView question;

    RadioButton answer1;
    RadioButton answer2;
    RadioButton answer3;
    RadioButton answer4;

    RadioGroup answers;

    TextView Finish;
    TextView Prev;
    TextView Next;

    AdView mAdView;
    AdRequest adRequest;

    private InterstitialAd mInterstitialAd;
    AdRequest adRequestB;

    private View.OnClickListener nextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Saving first is required: once quesIndex moves, the checked button would be stored
            // against the wrong position or lost when the group is cleared.
            setAnswer();

            quesIndex++;
            // Clamps to the last of twelve positions, so pressing Next on question 12 redraws that
            // same question.
            if (quesIndex >= 12){
                quesIndex = 11;
            }

            showQuestion(quesIndex, review);
        }

    };

    private View.OnClickListener finishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            setAnswer();

            int score = 0;

            //count the correctly answered questions
            for (int i = 0; i < correctAns.length; i++) {
                // Positions never displayed still hold -1 in correctAns and are skipped, so they
                // add nothing. For example, if selected[0] is 2 and correctAns[0] is 2, the score
                // goes up by one.
                if (correctAns[i] != -1) {
                    if (correctAns[i] == selected[i]) {
                        score++;
                    }
                }
            }


            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Your Score is:");
            // The total shown is the constant 12, matching the twelve positions that navigation
            // allows.
            alertDialog.setMessage(score+"  /  12");

            alertDialog.setNegativeButton("Review", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Keeps the stored answers and returns to the first position so they can be
                    // stepped through with colouring.
                    review = true;
                    quesIndex = 0;
                    showQuestion(0, review);
                }
            });

            alertDialog.setPositiveButton("Retake", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // intViews allocates fresh -1 arrays but does not reload, so the retake uses
                    // the same shuffled order. Its own redraw happens while review is still set
                    // and at the old index; the showQuestion call after the reset is what displays
                    // question 1 uncoloured.
                    intViews();
                    review = false;
                    quesIndex = 0;
                    showQuestion(0, review);
                }
            });

            alertDialog.setNeutralButton("Home", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    review = false;
                    dialog.dismiss();
                    // The interstitial appears only if its load has already finished; otherwise
                    // the user goes straight back.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    // getActivity returns null once the fragment is detached, so the back
                    // navigation is skipped in that case.
                    if (getActivity() != null){
                        getActivity().onBackPressed();
                    }
                }
            });
            alertDialog.show();
        }

    };

    private View.OnClickListener prevListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Saves the choice before moving back, for the same reason as in the Next handler.
            setAnswer();
            quesIndex--;
            if (quesIndex < 0){
                quesIndex = 0;
            }

            showQuestion(quesIndex, review);
        }

    };

    //called after the view has been created to populate it

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Must run before intViews, which sizes its arrays from questList; if loading fails,
            // questList stays null and intViews shows its error toast instead.
            loadQuestions();
        } catch (Exception e) {
            e.printStackTrace();
        }

        intViews();

        MobileAds.initialize(getActivity().getBaseContext(), "ca-app-pub-0000000000000000~0000000000");

        mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitial is requested here so it has time to load before the user presses Home.
        mInterstitialAd = new InterstitialAd(getActivity().getBaseContext());
        mInterstitialAd.setAdUnitId(getString(R.string.func_inter));

        AdRequest adRequestB = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestB);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        // For example, a value of 600 selects the landscape layout and locks landscape, while 360
        // selects the portrait layout.
        int screenSize = getResources().getConfiguration().smallestScreenWidthDp;

        if ((screenSize >= 480) && (getActivity() != null)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            view = inflater.inflate(R.layout.quiz_land, container, false);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            view = inflater.inflate(R.layout.quiz_port, container, false);
        }

        return view;
    }

    //Initialize the views on screen
    private void intViews() {

        try {

            // Loads the font from the app assets; a missing file throws and lands in the toast
            // handler below.
            Typeface rubber = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Vineitc.ttf");
            TextView textView1 = (TextView) getView().findViewById(R.id.textView1);
            textView1.setTypeface(rubber);

            //set the heading text
            textView1.setText("What does the following statement express?");

            question = (TextView) getView().findViewById(R.id.question);

            // initialize the radio buttons that represent answer options
            answer1 = (RadioButton) getView().findViewById(R.id.a0);
            answer2 = (RadioButton) getView().findViewById(R.id.a1);
            answer3 = (RadioButton) getView().findViewById(R.id.a2);
            answer4 = (RadioButton) getView().findViewById(R.id.a3);
            answers = (RadioGroup) getView().findViewById(R.id.answers);

            Finish = (TextView) getView().findViewById(R.id.Finish);
            Finish.setOnClickListener(finishListener);

            Prev = (TextView) getView().findViewById(R.id.Prev);
            Prev.setOnClickListener(prevListener);

            Next = (TextView) getView().findViewById(R.id.Next);
            Next.setOnClickListener(nextListener);

            // New arrays on every call are how Retake clears previous answers and cached correct
            // indexes.
            selected = new int[getQuesList().length()];
            Arrays.fill(selected, -1);

            correctAns = new int[getQuesList().length()];
            Arrays.fill(correctAns, -1);

            //show the first question
            showQuestion(0, review);

        } catch (Exception e) {
            // Any failure, such as a null view or a null questList, is reported only by this
            // toast.
            Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
        }


    }

    private void loadQuestions() throws Exception {

        try {

            InputStream iS = getActivity().getBaseContext().getResources().openRawResource(R.raw.funquest);
            bReader = new BufferedReader(new InputStreamReader(iS));
            String aJsonLine;
            StringBuilder quesString = new StringBuilder();

            // Lines are joined without separators; JSON treats newlines only as whitespace between
            // tokens, so the joined text parses the same as the file.
            while ((aJsonLine = bReader.readLine()) != null) {

                quesString.append(aJsonLine);

            }

            // The resource must be one JSON object with a Questions array; each element needs
            // Question, CorrectAnswer and Answers fields, as read in showQuestion.
            questList = (new JSONObject(quesString.toString())).getJSONArray("Questions");

            Random rnd = new Random();
            rnd.setSeed(System.currentTimeMillis());

            Object object;

            // Fisher-Yates shuffle: each slot i, from the end, swaps with a random slot 0..i. With
            // three items, i=2 picks j from 0 to 2, and then i=1 picks j from 0 to 1.
            for (int i = questList.length() - 1; i >= 0; i--) {

                int j = rnd.nextInt(i + 1);
                object = questList.get(j);
                questList.put(j, questList.get(i));
                questList.put(i, object);
            }

        } catch (Exception e) {
            // After a failure, questList may remain null or only partly shuffled.
            Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
        } finally {

            try {
                // Runs on success and on failure alike; if the reader was never created, the close
                // error is reported through the same toast.
                bReader.close();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
            }

        }
    }

    // shows the question at the current quesIndex; the index argument is not used
    private void showQuestion(int index, boolean review) {

        try {

            JSONObject aQues = getQuesList().getJSONObject(quesIndex);

            String quesValue = aQues.getString("Question");

            // CorrectAnswer is stored as a string in the JSON and parsed once per position; later
            // visits reuse the cached value.
            if (correctAns[quesIndex] == -1) {
                String correctAnsStr = aQues.getString("CorrectAnswer");
                correctAns[quesIndex] = Integer.parseInt(correctAnsStr);
            }

            // The two-argument fromHtml exists only from Android N, so older versions use the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                question.setText(Html.fromHtml(quesValue, Html.FROM_HTML_MODE_LEGACY));
            } else {
                question.setText(Html.fromHtml(quesValue));
            }

            // Clears the group first so the previous question's choice does not stay checked when
            // no choice is stored for this one.
            answers.check(-1);

            // Resets every option to the normal dark red so review colours from the previous
            // question do not carry over.
            answer1.setTextColor(Color.rgb(99, 0, 0));
            answer2.setTextColor(Color.rgb(99, 0, 0));
            answer3.setTextColor(Color.rgb(99, 0, 0));
            answer4.setTextColor(Color.rgb(99, 0, 0));

            // Exactly four answers are read; a question with fewer makes getJSONObject throw, and
            // the catch block shows its toast.
            JSONArray ansList = aQues.getJSONArray("Answers");

            String aAns = (ansList.getJSONObject(0)).getString("Answer");
            answer1.setText(aAns.toCharArray(), 0, aAns.length());

            aAns = (ansList.getJSONObject(1)).getString("Answer");
            answer2.setText(aAns.toCharArray(), 0, aAns.length());


            aAns = (ansList.getJSONObject(2)).getString("Answer");
            answer3.setText(aAns.toCharArray(), 0, aAns.length());


            aAns = (ansList.getJSONObject(3)).getString("Answer");
            answer4.setText(aAns.toCharArray(), 0, aAns.length());

            // Restores the saved choice; -1 matches none of these cases, so the group stays empty.
            if (selected[quesIndex] == 0) {
                answers.check(R.id.a0);
            }

            if (selected[quesIndex] == 1) {
                answers.check(R.id.a1);
            }

            if (selected[quesIndex] == 2) {
                answers.check(R.id.a2);
            }

            if (selected[quesIndex] == 3) {
                answers.check(R.id.a3);
            }

            // Next is hidden on the last position and Prev on the first; Finish is shown only on
            // the last.
            if (this.quesIndex == 11) {
                Next.setVisibility(View.GONE);
                Next.setEnabled(false);
            }

            if (this.quesIndex < 11) {
                Next.setVisibility(View.VISIBLE);
                Next.setEnabled(true);
            }

            if (this.quesIndex == 0) {
                Prev.setVisibility(View.GONE);
            }


            if (this.quesIndex > 0) {
                Prev.setVisibility(View.VISIBLE);
            }


            if (this.quesIndex < 11) {
                Finish.setVisibility(View.GONE);
            }


            if (this.quesIndex == 11) {
                Finish.setVisibility(View.VISIBLE);
            }


            if (review == true) {

                // A wrong choice turns red. For example, selected 1 with correct 3 paints answer2
                // red and answer4 green; an unanswered question (-1) paints only the correct
                // option green.
                if (selected[quesIndex] != correctAns[quesIndex]) {
                    if (selected[quesIndex] == 0) {
                        answer1.setTextColor(Color.RED);
                    }

                    if (selected[quesIndex] == 1) {
                        answer2.setTextColor(Color.RED);
                    }

                    if (selected[quesIndex] == 2) {
                        answer3.setTextColor(Color.RED);
                    }


                    if (selected[quesIndex] == 3) {
                        answer4.setTextColor(Color.RED);
                    }
                }

                // Green is applied after red, and red is applied only when the choice differs, so
                // the correct option always ends up green.
                if (correctAns[quesIndex] == 0) {
                    answer1.setTextColor(Color.rgb(0, 192, 0));
                }

                if (correctAns[quesIndex] == 1) {
                    answer2.setTextColor(Color.rgb(0, 192, 0));
                }

                if (correctAns[quesIndex] == 2) {
                    answer3.setTextColor(Color.rgb(0, 192, 0));
                }

                if (correctAns[quesIndex] == 3) {
                    answer4.setTextColor(Color.rgb(0, 192, 0));
                }

            }


        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, an exception has occurred at Line 100", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Static accessor for the shared shuffled list; it returns null if loading never succeeded.
     */
    private static JSONArray getQuesList() {
        return questList;

    }

    private void setAnswer() {

        // The RadioGroup allows at most one checked button, so at most one branch runs; if none is
        // checked, the earlier value at this position is kept.
        if (answer1.isChecked() != false) {
            selected[quesIndex] = 0;
        }

        if (answer2.isChecked() != false) {
            selected[quesIndex] = 1;
        }

        if (answer3.isChecked() != false) {
            selected[quesIndex] = 2;
        }

        if (answer4.isChecked() != false) {
            selected[quesIndex] = 3;
        }
    }

    /*Forward lifecycle events to the ad view */

    @Override
    public void onPause() {

        // mAdView is assigned only in onViewCreated, so these lifecycle calls check for null
        // before forwarding to the banner.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }


    @Override
    public void onResume() {

        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }


    @Override
    public void onDestroy() {

        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
