/*
 * Drives MainActivity one step at a time. A step first tries a showing dialog's button by its
 * label, then "back", a drag, or a tap on a view named by id; afterwards the main looper is idled
 * and the visible tree is printed. The test classes share the static helpers. tap and press idle
 * the main looper themselves, so posted work such as a fragment commit has run before the caller
 * checks the screen.
 */
package com.calbevia.emqsfunctions;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, and prints what the screen shows. Steps come from
 * -Dsteps, a comma list: a view id to tap, a dialog button's label to press, "back", or "A>B" to
 * drag view A onto view B. -Dqualifiers sets the screen, such as sw600dp. Its name keeps it out of
 * "mvn test"; run it with -Dtest=RunApp. The tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() {
        // Qualifiers must be set before the activity is built, because setup() inflates the
        // layouts for the configuration in force.
        if (System.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity);
        // An unset -Dsteps splits into one empty string, which the isEmpty check skips, as it does
        // blanks between commas.
        for (String step : System.getProperty("steps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("\n> " + step);
            // The latest dialog may already be dismissed, so its buttons are tried only while it
            // is showing. A matching label then wins over back, drag and tap.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            Button button = dialog != null && dialog.isShowing() ? dialogButton(dialog, step) : null;
            if (button != null) {
                button.performClick();
            } else if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.contains(">")) {
                // Only the first two parts of the split are used, as source and target ids.
                String[] ends = step.split(">");
                drag(find(activity, ends[0]), find(activity, ends[1]));
            } else {
                tap(activity, step);
            }
            // back and drag don't idle the looper on their own, so it is idled here for every
            // step.
            shadowOf(Looper.getMainLooper()).idle();
            print(activity);
        }
    }

    static void tap(MainActivity activity, String name) {
        find(activity, name).performClick();
        // performClick runs the listeners at once. Idling the main looper then lets posted work,
        // such as the transaction from commit(), finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The entry of funquest.json whose statement is the given text. */
    static JSONObject question(Context context, CharSequence text) throws Exception {
        // \A matches only at the start of the input, so next() returns the whole stream as one
        // token.
        Scanner in = new Scanner(context.getResources().openRawResource(R.raw.funquest)).useDelimiter("\\A");
        JSONArray all = new JSONObject(in.next()).getJSONArray("Questions");
        for (int i = 0; i < all.length(); i++) {
            // Matches exact text, and the first entry with that statement wins. When nothing
            // matches, an AssertionError naming the text fails the test.
            if (all.getJSONObject(i).getString("Question").equals(text.toString())) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("not in funquest.json: " + text);
    }

    static View find(MainActivity activity, String name) {
        // The name is resolved as an id resource of the app package. When no view is found, the
        // exception names it.
        View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + name);
        }
        return view;
    }

    /** Touches A, so the fragment's own onTouch starts the drag, then delivers what the system does to B. */
    static void drag(View from, View to) {
        long now = SystemClock.uptimeMillis();
        from.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The target gets STARTED and then DROP, in the order the system sends them, with the
        // source view as the local state.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            to.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(from).build());
        }
    }

    static Button dialogButton(AlertDialog dialog, String label) {
        // Checks the three standard buttons, skipping unset or hidden ones. No label match gives
        // null, so the step falls through to back, drag or tap.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.isShown() && button.getText().toString().equals(label)) {
                return button;
            }
        }
        return null;
    }

    static void print(MainActivity activity) {
        // Prints from the decor view down. A dialog sits in its own window, so it is reported
        // separately below.
        printViews(activity.getWindow().getDecorView(), "");
        System.out.println("requested orientation: " + activity.getRequestedOrientation());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null && button.isShown()) {
                    System.out.println("  [" + button.getText() + "]");
                }
            }
        }
        // The latest toast stays recorded after it is gone, so it repeats on each later print.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static void printViews(View view, String indent) {
        // A hidden view cuts off its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resources, get a name. Other ids give an
        // empty line that prints nothing.
        String line = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) + ": " + view.getClass().getSimpleName() : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\" text=" + hex(((TextView) view).getCurrentTextColor());
        }
        if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
            line += " (checked)";
        }
        // bg is added only to lines that already have something to show.
        if (!line.isEmpty() && view.getBackground() instanceof ColorDrawable) {
            line += " bg=" + hex(((ColorDrawable) view.getBackground()).getColor());
        }
        if (!line.isEmpty()) {
            System.out.println(indent + line.trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children of an unnamed view keep its indent, so wrappers without app ids don't
                // deepen the printed tree.
                printViews(((ViewGroup) view).getChildAt(i), line.isEmpty() ? indent : indent + "  ");
            }
        }
    }

    static String hex(int color) {
        // Masks off alpha, so opaque red 0xFFFF0000 prints as #FF0000.
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
