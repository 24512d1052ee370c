/*
 * Drives HomeActivity under Robolectric and checks what it does with the settings in the "data"
 * and "backwardComp" shared preferences: the banner ad, the interstitial shown before the lookup
 * screen, the update prompt, the challan menu and the exit prompt. Each test writes the
 * preferences first and then builds a fresh activity, because the activity reads them during
 * setup. Actions that end the process run under a security manager that turns System.exit into an
 * exception, so the test can check what happened before the exit.
 */
package com.tellator.tellator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Mode 0 is private mode. Callers must commit before calling home(), because the activity
     * reads the values during setup.
     */
    private static SharedPreferences.Editor prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).edit();
    }

    /**
     * setup() takes the activity through create, start and resume, so anything done in onCreate,
     * such as the banner or the update dialog, is in place when it returns.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String nextScreen(HomeActivity home) {
        // Takes the next started intent off the shadow's queue, so each call consumes one. With
        // nothing started it throws a NullPointerException instead of returning null.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    /** Stands in for a loaded interstitial, which the real SDK never gets here. */
    private static InterstitialAd loadedAd(HomeActivity home) throws Exception {
        InterstitialAd ad = mock(InterstitialAd.class);
        when(ad.isLoaded()).thenReturn(true);
        // The activity's own interstitial is swapped for the mock through the private field, so
        // this must run after home() and before the click that would show the ad.
        java.lang.reflect.Field field = HomeActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        field.set(home, ad);
        return ad;
    }

    /** Clicks a dialog button whose action ends the process, with System.exit refused. */
    private static void clickEndingProcess(AlertDialog dialog, int which) {
        // checkPermission is left empty so every other check passes, including the later call that
        // removes this manager. Only checkExit throws, and it carries the status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The button's action is delivered by a posted message, so the looper must idle before
            // the handler, and its System.exit, actually run.
            dialog.getButton(which).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // If no exit comes, fail throws an AssertionError, which the catch below does not
            // take, so the test fails.
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally stops it from refusing exits in later tests, even
            // when an assertion here fails.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void bannerLoadsOnlyWithItsFlag() {
        // With the flag set to "true", the container gets exactly one AdView, and its unit id is
        // the stored banner value.
        prefs("data").putString("banner_show", "true").putString("banner", "ca-app-pub-3940256099942544/6300978111").commit();
        LinearLayout container = home().findViewById(R.id.adView);
        assertEquals(1, container.getChildCount());
        assertEquals("ca-app-pub-3940256099942544/6300978111", ((AdView) container.getChildAt(0)).getAdUnitId());

        prefs("data").putString("banner_show", "false").commit();
        assertEquals(0, ((LinearLayout) home().findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void homeOpensTheLookupScreenWithTheInterstitialFlagOff() throws Exception {
        HomeActivity home = home();
        // The ad reports itself loaded, yet with no interstitial_show value the button goes
        // straight to MainActivity and never calls show().
        InterstitialAd ad = loadedAd(home);

        home.findViewById(R.id.homeButton).performClick();

        assertEquals(MainActivity.class.getName(), nextScreen(home));
        verify(ad, never()).show();
    }

    @Test
    public void homeShowsALoadedInterstitialAndOpensTheLookupScreenWhenItCloses() throws Exception {
        prefs("data").putString("interstitial_show", "true").commit();
        HomeActivity home = home();
        // With the flag on but the real interstitial never loaded, the click still opens
        // MainActivity at once.
        home.findViewById(R.id.homeButton).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(home));

        InterstitialAd ad = loadedAd(home);
        home.findViewById(R.id.homeButton).performClick();
        // Once the ad is loaded, show() is called and nothing is started until the ad closes.
        verify(ad).show();
        assertNull(shadowOf(home).getNextStartedActivity());

        ArgumentCaptor<AdListener> listener = ArgumentCaptor.forClass(AdListener.class);
        // The mock was put in after setup, so the listener captured here must have been attached
        // during the click.
        verify(ad).setAdListener(listener.capture());
        // Calling the captured listener plays the ad closing, and that close is what starts
        // MainActivity.
        listener.getValue().onAdClosed();
        assertEquals(MainActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void updatePromptsOnlyAboveTheInstalledVersion() {
        prefs("backwardComp").putString("update", "true").putString("version", "1").commit();
        // A stored version of "1" raises no dialog. A stored "2" in the next freshly built
        // activity raises a cancelable "Update" dialog.
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prefs("backwardComp").putString("version", "2").commit();
        home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).isCancelable());
    }

    @Test
    public void forcedUpdateCantBeDismissedAndUpdateOpensTheAppLink() {
        prefs("backwardComp").putString("update", "true").putString("version", "2").putString("forceUpdate", "true")
                .putString("appLink", "https://a.example").commit();
        HomeActivity home = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        // The positive button starts a view intent for the stored app link and then exits with
        // status 0. The intent is queued because it was started before the exit was refused.
        clickEndingProcess(dialog, DialogInterface.BUTTON_POSITIVE);

        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("https://a.example", market.getDataString());
    }

    @Test
    public void challanMenuOpensTheStateSites() {
        prefs("data").putString("maharashtra_challan", "https://m.example").commit();
        HomeActivity home = home();
        home.findViewById(R.id.challanButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

        // Maharashtra opens WebActivity with the stored maharashtra_challan link. Delhi uses a
        // fixed address that no preference sets.
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.maharashtra));
        assertEquals("https://m.example", shadowOf(home).getNextStartedActivity().getStringExtra("website_link"));
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.delhi));
        Intent delhi = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), delhi.getComponent().getClassName());
        assertEquals("https://delhitrafficpolice.nic.in/notice/pay-notice/", delhi.getStringExtra("website_link"));
    }

    @Test
    public void backAsksBeforeEnding() {
        prefs("backwardComp").putString("appLink", "https://a.example").commit();
        HomeActivity home = home();

        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(exit).getTitle());
        clickEndingProcess(exit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://a.example", shadowOf(home).getNextStartedActivity().getDataString());

        home.onBackPressed();
        // Declining also exits with status 0, but it starts nothing, whereas confirming first
        // opens the app link.
        clickEndingProcess(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
