/*
 * Runs a 12-item drag-and-drop practice quiz with banner and interstitial ads. onCreateView picks
 * a landscape or portrait layout. onViewCreated then loads and shuffles the question array from a
 * raw JSON resource into the static questList before intViews binds the widgets, because intViews
 * sizes correctAns from that list. showQuestion fills the prompt and four answer views for
 * quesIndex, and the Next and Finish listeners move or reset that index. Dragging one of text1 to
 * text4 onto text5 is checked in onDrag against corantxt, the text of the current correct answer.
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
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class PracticeFragment extends Fragment implements View.OnTouchListener, View.OnDragListener {
    /**
     * Static, so it outlives a single fragment instance; each onViewCreated reloads and reshuffles
     * it, replacing the previous order.
     */
    private static JSONArray questList = null;
    AdRequest adRequest;
    AdRequest adRequestB;
    private Button btnFinish;
    private Button btnNext;
    /**
     * Text of the current question's correct answer, set by showQuestion and compared against in
     * onDrag.
     */
    private String corantxt;
    AdView mAdView;
    private InterstitialAd mInterstitialAd;
    TextView tVquest;
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;
    TextView text5;
    TextView textView1;
    private BufferedReader bReader = null;
    /**
     * Parsed CorrectAnswer index for each question position, where -1 means not yet parsed;
     * intViews resets every slot to -1.
     */
    private int[] correctAns = null;
    /**
     * Position of the shown question, kept within 0 to 11 by the button listeners.
     */
    private int quesIndex = 0;
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            quesIndex++;
            // Clamps at the last item: clicking at 11 gives 12, which is set back to 11, so the
            // same question is shown again.
            if (quesIndex >= 12) {
                quesIndex = 11;
            }
            showQuestion(quesIndex);
        }
    };
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Fine!");
            alertDialog.setMessage("That was a 12 item practice session. Restart the activity from Main to get a new set of items.");
            alertDialog.setPositiveButton("Retake", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rebinding the views also refills correctAns with -1, so answer indexes are
                    // parsed again for the same shuffled order.
                    intViews();
                    quesIndex = 0;
                    showQuestion(0);
                }
            });
            alertDialog.setNegativeButton("Home", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The interstitial is shown only when its load has finished; otherwise the
                    // fragment just goes back.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
            alertDialog.show();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before intViews, which sizes correctAns from the loaded question list.
        try {
            loadQuestions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        intViews();
        // Banner and interstitial ads are requested once per view creation; the lifecycle methods
        // below pause, resume and destroy the banner.
        MobileAds.initialize(getActivity().getBaseContext(), "ca-app-pub-0000000000000000~0000000000");
        this.mAdView = (AdView) getView().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mAdView.loadAd(adRequest);
        this.mInterstitialAd = new InterstitialAd(getActivity().getBaseContext());
        this.mInterstitialAd.setAdUnitId(getString(R.string.func_inter));
        AdRequest adRequestB = new AdRequest.Builder().build();
        this.mInterstitialAd.loadAd(adRequestB);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // A smallest screen width of 480dp or more is treated as a large screen and gets the
        // landscape layout; anything smaller gets portrait.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 480 && getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            view = inflater.inflate(R.layout.practice_land, container, false);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            view = inflater.inflate(R.layout.practice_port, container, false);
        }
        return view;
    }

    private void intViews() {
        try {
            // Needs the inflated view, so it is called from onViewCreated and the Retake button,
            // not from onCreateView.
            Typeface typeface1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Vineitc.ttf");
            this.textView1 = (TextView) getView().findViewById(R.id.textView1);
            this.textView1.setTypeface(typeface1);
            this.textView1.setText("What does the following statement express?");
            this.tVquest = (TextView) getView().findViewById(R.id.tVquest);
            this.text1 = (TextView) getView().findViewById(R.id.text1);
            this.text2 = (TextView) getView().findViewById(R.id.text2);
            this.text3 = (TextView) getView().findViewById(R.id.text3);
            this.text4 = (TextView) getView().findViewById(R.id.text4);
            this.text5 = (TextView) getView().findViewById(R.id.text5);
            this.btnNext = (Button) getView().findViewById(R.id.btnNext);
            this.btnFinish = (Button) getView().findViewById(R.id.btnFinish);
            this.btnNext.setOnClickListener(this.nextListener);
            this.btnFinish.setOnClickListener(this.finishListener);
            // Only the four option views start drags, and only text5 accepts drops.
            this.text1.setOnTouchListener(this);
            this.text2.setOnTouchListener(this);
            this.text3.setOnTouchListener(this);
            this.text4.setOnTouchListener(this);
            this.text5.setOnDragListener(this);
            this.correctAns = new int[getQuesList().length()];
            Arrays.fill(this.correctAns, -1);
            showQuestion(0);
        } catch (Exception e) {
            // Any failure here, such as a missing view id or a null question list, leaves the
            // screen partly bound and only shows a toast.
            Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only text5 has this listener.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Only the drop is handled. Returning true for every other event, including the drag
        // start, keeps this view receiving the drop.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            // The local state is the option view that onTouch passed when starting the drag.
            TextView dropped = (TextView) event.getLocalState();
            TextView dropTarget = (TextView) v;
            dropped.setVisibility(View.VISIBLE);
            // Example: if CorrectAnswer is 2 and the third option's text equals corantxt, dropping
            // that option turns both text5 and the option green and hides the other options.
            if (dropped.getText().toString().equals(this.corantxt)) {
                dropTarget.setText("Yes, " + dropped.getText() + " is the correct answer.");
                dropTarget.setBackgroundColor(Color.GREEN);
                dropped.setVisibility(View.VISIBLE);
                dropped.setBackgroundColor(Color.GREEN);
                // Matching is by text, so any option whose text equals the correct answer stays
                // visible.
                if (!this.text1.getText().toString().equals(this.corantxt)) {
                    this.text1.setVisibility(View.INVISIBLE);
                }
                if (!this.text2.getText().toString().equals(this.corantxt)) {
                    this.text2.setVisibility(View.INVISIBLE);
                }
                if (!this.text3.getText().toString().equals(this.corantxt)) {
                    this.text3.setVisibility(View.INVISIBLE);
                }
                if (!this.text4.getText().toString().equals(this.corantxt)) {
                    this.text4.setVisibility(View.INVISIBLE);
                }
            } else {
                // A wrong drop leaves all options visible, so the user can try another one.
                dropTarget.setText("Sorry, try again!");
                dropTarget.setBackgroundColor(Color.RED);
                dropped.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A drag starts on first touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            // startDragAndDrop exists from API 24; older versions use startDrag with the same
            // arguments: no clip data, and the view itself as local state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                v.startDragAndDrop(null, shadowBuilder, v, 0);
            } else {
                v.startDrag(null, shadowBuilder, v, 0);
            }
            // Returning true marks the down event as consumed by this listener.
            return true;
        }
        return false;
    }

    private void loadQuestions() throws Exception {
        try {
            // Reads the whole raw resource line by line into one string, dropping the line breaks.
            InputStream questions = getActivity().getBaseContext().getResources().openRawResource(R.raw.funquest);
            this.bReader = new BufferedReader(new InputStreamReader(questions));
            StringBuilder quesString = new StringBuilder();
            while (true) {
                String aJsonLine = this.bReader.readLine();
                if (aJsonLine == null) {
                    break;
                }
                quesString.append(aJsonLine);
            }
            // Expects a top-level object whose Questions array holds objects with Question,
            // CorrectAnswer and an Answers array of at least four entries.
            JSONObject theJsonQuestions = new JSONObject(quesString.toString());
            questList = theJsonQuestions.getJSONArray("Questions");
            // Shuffle the questions in place
            Random rnd = new Random();
            // Fisher-Yates shuffle: walking i down from the end, a random j in 0..i is swapped
            // with i. With 20 questions, i=19 can swap with any of 20 positions, and i=0 swaps
            // with itself.
            for (int i = questList.length() - 1; i >= 0; i--) {
                int j = rnd.nextInt(i + 1);
                Object object = questList.get(j);
                questList.put(j, questList.get(i));
                questList.put(i, object);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                this.bReader.close();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showQuestion(int index) {
        try {
            // The question looked up is the one at the quesIndex field, so callers set that field
            // before calling.
            JSONObject aQues = getQuesList().getJSONObject(this.quesIndex);
            String quesValue = aQues.getString("Question");
            // API 24 and later take the flags argument; older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.tVquest.setText(Html.fromHtml(quesValue, Html.FROM_HTML_MODE_LEGACY));
            } else {
                this.tVquest.setText(Html.fromHtml(quesValue));
            }
            // Parses CorrectAnswer once per position and caches it. It is a zero-based index into
            // Answers, so "2" selects the third answer.
            if (this.correctAns[this.quesIndex] == -1) {
                String correctAnsStr = aQues.getString("CorrectAnswer");
                this.correctAns[this.quesIndex] = Integer.parseInt(correctAnsStr);
            }
            JSONArray ansList = aQues.getJSONArray("Answers");
            String aAns = ansList.getJSONObject(0).getString("Answer");
            this.text1.setText(aAns.toCharArray(), 0, aAns.length());
            String aAns2 = ansList.getJSONObject(1).getString("Answer");
            this.text2.setText(aAns2.toCharArray(), 0, aAns2.length());
            String aAns3 = ansList.getJSONObject(2).getString("Answer");
            this.text3.setText(aAns3.toCharArray(), 0, aAns3.length());
            String aAns4 = ansList.getJSONObject(3).getString("Answer");
            this.text4.setText(aAns4.toCharArray(), 0, aAns4.length());
            // Stores the correct answer's text rather than its view, because onDrag matches by
            // text.
            this.corantxt = ansList.getJSONObject(this.correctAns[this.quesIndex]).getString("Answer");
            // Resets the colours and visibility that a previous correct drop changed, then
            // restores text5's prompt.
            this.text1.setVisibility(View.VISIBLE);
            this.text1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LightSalmon));
            this.text2.setVisibility(View.VISIBLE);
            this.text2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LightSalmon));
            this.text3.setVisibility(View.VISIBLE);
            this.text3.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LightSalmon));
            this.text4.setVisibility(View.VISIBLE);
            this.text4.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LightSalmon));
            this.text5.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Bisque));
            this.text5.setText("What's the answer?");
            // At the last item Next is hidden and disabled, and Finish is shown.
            if (this.quesIndex == 11) {
                this.btnNext.setVisibility(View.GONE);
                this.btnNext.setEnabled(false);
                this.btnFinish.setVisibility(View.VISIBLE);
            }
            if (this.quesIndex < 11) {
                this.btnNext.setVisibility(View.VISIBLE);
                this.btnNext.setEnabled(true);
                this.btnFinish.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, an exception has occurred at showing quest", Toast.LENGTH_SHORT).show();
        }
    }

    private static JSONArray getQuesList() {
        return questList;
    }

    @Override
    public void onPause() {
        // The banner is still null if the fragment pauses before onViewCreated has assigned it.
        if (this.mAdView != null) {
            this.mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (this.mAdView != null) {
            this.mAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (this.mAdView != null) {
            this.mAdView.destroy();
        }
        super.onDestroy();
    }
}
