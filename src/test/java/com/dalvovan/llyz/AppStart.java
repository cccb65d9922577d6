/*
 * Runs the app from its first screen under Robolectric and prints what each screen shows.
 * WelcomeActivity is set up, the activity it starts is waited for and launched, and print lists
 * the visible texts of both. collect walks the view tree depth first and writes one line per
 * non-empty text.
 */
package com.dalvovan.llyz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvovan.llyz.activities.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): Robolectric is the host; the backend replacement comes up,
 * WelcomeActivity starts, and each screen that the app opens is printed.
 */
public class AppStart extends Harness {

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(screen);
        // Waits until the welcome screen starts its next activity; with no saved login this is the
        // login screen.
        Intent next = awaitStarted(screen);
        screen = launch(next);
        print(screen);
    }

    private static void print(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        collect(activity.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty text falls back to the hint. In an EditText that hint is bracketed, so an
            // empty field with hint "密码" prints as "[密码]".
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0)
                sb.append("  ").append(view instanceof EditText && tv.getText().length() == 0 ? "[" + text + "]" : text).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), sb);
    }
}
