/*
 * Runs the app by hand from its launcher activity, walking from screen to screen and printing what
 * each one shows. Each started intent that has a component is built as the next activity with that
 * same intent, so its extras carry through. The walk stops when an activity starts nothing or
 * starts an intent without a component; that intent is printed as is.
 */
package com.tellator.tellator2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, for a run by hand (the test command leaves it out): starts the manifest's
 * launcher activity under Robolectric, lets the main looper run, and follows each activity that
 * the app starts, printing each screen's activity and the texts that show.
 * mvn test -Dtest=Start [-Dfirebase.database=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Dialog dialog = null;
        CharSequence toast = null;
        while (intent != null && intent.getComponent() != null) {
            // The class named by the intent must be an Activity, or asSubclass throws.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Idling lets posted work, such as database reads, run before the screen is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + screen.getSimpleName());
            print(activity.getWindow().getDecorView());
            // Dialogs and toasts are compared by reference with the last ones printed, so each is
            // printed once, after the screen that raised it.
            if (ShadowDialog.getLatestDialog() != dialog) {
                dialog = ShadowDialog.getLatestDialog();
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView());
            }
            if (ShadowToast.getTextOfLatestToast() != toast) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("toast: " + toast);
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        if (intent != null) {
            System.out.println("== " + intent);
        }
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped. Only non-empty TextViews, buttons included,
        // are printed, indented under the screen's name.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
