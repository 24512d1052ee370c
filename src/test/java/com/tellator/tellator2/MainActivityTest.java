/*
 * Drives MainActivity, the lookup screen, under Robolectric. The tests cover its web view loading
 * the stored home page and tidying each finished page, the error dialog shown when there is no
 * connection, pull-to-refresh, the drawer items and the privacy policy screen. Connectivity is
 * faked through the shadow ConnectivityManager. The drawer is driven through its menu, so each
 * item's selection handler runs as a tap would run it.
 */
package com.tellator.tellator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static MainActivity lookup() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void goOffline() {
        // With no active network info, the activity's connection check finds no network. This must
        // be set before lookup() so the check made at start sees it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Pulls to refresh: the listener SwipeRefreshLayout calls at the end of the gesture. */
    private static void pullToRefresh(MainActivity main) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field. Calling onRefresh on it
        // directly runs what the end of a pull gesture would run, without simulating touches.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeContainer))).onRefresh();
    }

    private static void assertErrorDialogRestarts(MainActivity main) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Please check you Internet Connection", ShadowToast.getTextOfLatestToast());
        // The dialog click is delivered by a posted message, so the main looper must idle before
        // the restart can be seen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts a new MainActivity and finishes the current one, rather than
        // retrying the load in place.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static boolean select(MainActivity main, int item) {
        // performIdentifierAction hands the item to the NavigationView's selection listener and
        // returns whether that listener handled it.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void lookupLoadsTheStoredHomeAndCleansEachPage() {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("home", "https://h.example").commit();
        MainActivity main = lookup();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        WebView web = main.findViewById(R.id.webview_home);
        assertEquals("https://h.example", shadowOf(web).getLastLoadedUrl());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);

        // Finishing a page injects a javascript: URL that hides the 'navbar-header' elements. It
        // also turns the relative layout's background white and stops the refresh spinner.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://h.example");

        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("'navbar-header')[0].style.display='none'"));
        assertEquals(Color.WHITE, ((ColorDrawable) main.findViewById(R.id.relative).getBackground()).getColor());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void certificateErrorCancelsTheLoad() {
        WebView web = lookup().findViewById(R.id.webview_home);
        boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };

        // The error is passed as null, so the client cancels without reading it; any read would
        // throw here.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);

        assertTrue(cancelled[0]);
    }

    @Test
    public void offlineLookupShowsTheErrorDialogThatRestarts() {
        goOffline();
        MainActivity main = lookup();
        // Offline, the web view never loads a URL before the error dialog appears.
        assertNull(shadowOf((WebView) main.findViewById(R.id.webview_home)).getLastLoadedUrl());
        assertErrorDialogRestarts(main);
    }

    @Test
    public void pullToRefreshReloadsOnlineAndShowsTheErrorOffline() throws Exception {
        MainActivity main = lookup();
        WebView web = main.findViewById(R.id.webview_home);
        // Online, a refresh reloads the page once. Offline, the page is replaced by about:blank
        // and the same restarting dialog appears.
        pullToRefresh(main);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        goOffline();
        pullToRefresh(main);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertErrorDialogRestarts(main);
    }

    @Test
    public void drawerItems() throws Exception {
        MainActivity main = lookup();
        assertTrue(select(main, R.id.nav_gallery));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // This test stores no "challan" value, so the drawer falls back to this fixed address.
        // SplashTest shows a stored link taking its place.
        assertEquals("https://echallan.parivahan.gov.in/index/accused-challan", web.getStringExtra("website_link"));

        assertTrue(select(main, R.id.nav_camera));
        // The camera item reports itself handled but starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // With activity checks on, starting an intent that no activity resolves throws. A share
        // with no handler installed therefore shows the toast and starts no intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(main, R.id.nav_share);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Whatsapp have not been installed!!!", ShadowToast.getTextOfLatestToast());
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        // Registering an activity in that package with an ACTION_SEND filter for text/plain lets
        // the share resolve. The intent then goes out addressed to that package, carrying the
        // app's text.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(whatsapp, send);
        select(main, R.id.nav_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Tellator: Vehicle Information App*"));
    }

    @Test
    public void privacyPolicyItemShowsThePolicy() {
        MainActivity main = lookup();
        select(main, R.id.nav_policy);
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(privacy_policy.class.getName(), policy.getComponent().getClassName());

        // The policy activity is built with the very intent the drawer started. The first child of
        // its content holds a TextView whose text begins with "Privacy Policy".
        ViewGroup page = Robolectric.buildActivity(privacy_policy.class, policy).setup().get().findViewById(android.R.id.content);
        TextView text = (TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Privacy Policy"));
    }
}
