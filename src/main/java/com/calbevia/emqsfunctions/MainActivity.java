/*
 * Shows a menu whose two buttons each push a quiz or practice fragment into the container. A back
 * stack listener shows the menu only while the back stack is empty, so it disappears when a
 * fragment is pushed and returns when the last one is popped.
 */
package com.calbevia.emqsfunctions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Main screen: a Quiz and a Practice entry above the fragment container, and the banner adView.
 * Each entry puts its fragment on the back stack, so Home (onBackPressed) comes back here.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final View menu = findViewById(R.id.menu);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Example: one entry tap makes the count 1, so the menu goes GONE; back pops it to
                // 0 and the menu is VISIBLE again.
                menu.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(R.id.btnQuiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new QuizFragment());
            }
        });
        findViewById(R.id.btnPractice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new PracticeFragment());
            }
        });
    }

    private void show(Fragment fragment) {
        // commit() is asynchronous, so the fragment's view exists only once the main looper has
        // run. addToBackStack(null) is what lets onBackPressed undo the replace and bring the
        // count back to zero.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
