/*
 * Launches MainActivity through create, start, resume and visible under Robolectric, and prints
 * the first dialog's title and up to 200 characters of its message. It then presses that dialog's
 * positive button and prints the view tree under R.id.rlayout depth-first, indenting two spaces
 * per level. Finally it prints a later dialog only if a different one is showing, so the output
 * shows what a user would meet after accepting.
 */
package com.jalbevex.texttospeech;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric stands in for the Android host and builds MainActivity as the system does
 * (create, start, resume), then prints what the screen shows. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        // Drains the main looper so work posted during launch, such as showing the dialog, has run
        // before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("== 첫 화면: " + shadowOf(terms).getTitle());
        String message = String.valueOf(shadowOf(terms).getMessage());
        // Math.min keeps substring in range when the message is shorter than 200 characters.
        System.out.println(message.substring(0, Math.min(200, message.length())) + "\n...");
        System.out.println("== \"" + terms.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "\" 누름");
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles again so work posted by the click settles before the layout is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== 메인 화면");
        print(activity.getWindow().getDecorView().findViewById(R.id.rlayout), "");
        AlertDialog top = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog still returns the first dialog if nothing new appeared. Comparing
        // against terms, null and isShowing prints only a newer, visible dialog.
        if (top != terms && top != null && top.isShowing()) {
            System.out.println("== 대화상자: " + shadowOf(top).getTitle() + "\n" + shadowOf(top).getMessage());
        }
    }

    private void print(View view, String indent) {
        // Any TextView subclass, including buttons and edit fields, shows its text; other views
        // print only their class name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        // Recursion with a longer indent prints each child one level deeper than its parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
