/*
 * Drives WebActivity, which opens the link passed in its "website_link" extra, and checks its
 * progress overlay, its load error dialog and its back key.
 */
package com.tellator.tellator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static WebActivity open(String link) {
        // The link travels as an extra on the starting intent, the same way other screens open
        // this one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("website_link", link);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheLinkWithAProgressOverlay() {
        WebActivity screen = open("https://m.example");
        WebView web = screen.findViewById(R.id.common_webview);
        View overlay = screen.findViewById(R.id.framelayout_common);
        assertEquals("https://m.example", shadowOf(web).getLastLoadedUrl());

        // The overlay stays visible while progress is below 100 and is hidden once progress
        // reaches 100.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void loadErrorShowsTheErrorDialogWhoseTryAgainRestartsOnTheSameLink() {
        WebActivity screen = open("https://m.example");
        WebView web = screen.findViewById(R.id.common_webview);

        // A load error raises the "Error" dialog. Its button restarts WebActivity with the same
        // link and finishes this screen.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://m.example");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click runs from a posted message, so the looper must idle before the new
        // intent is queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("https://m.example", again.getStringExtra("website_link"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backGoesBackInThePageHistoryElseLeaves() {
        WebActivity screen = open("https://m.example");
        WebView web = screen.findViewById(R.id.common_webview);
        // Back steps through the page history while the web view can go back, and finishes the
        // screen once it cannot.
        shadowOf(web).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());

        shadowOf(web).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
