/*
 * Hosts a WebView that shows a search page whose URL comes from the "home" preference, inside a
 * navigation drawer that opens at start, with swipe-to-refresh and a progress overlay. Before
 * loading, and again on each refresh, it checks connectivity; when offline it shows a retry dialog
 * that cannot be dismissed, and retrying restarts the activity. Each time a page finishes, it
 * injects script that hides three header sections of the page. Drawer items open a challan page in
 * WebActivity, share promo text through a fixed messaging app package, or open privacy_policy.
 */
package com.tellator.tellator2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    WebView webview ;
    SwipeRefreshLayout mySwipeRefreshLayout;
    ProgressBar pb;
    FrameLayout frameLayout;
    SharedPreferences data;
    /**
     * Shows the round_search background until the first page finishes, then turns white.
     */
    RelativeLayout relative;
    String homeLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is set as the action bar so the drawer toggle below can use it, and then it
        // is hidden.
        this.getSupportActionBar().hide();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // Opened on launch so the drawer items are visible at once.
        drawer.openDrawer(GravityCompat.START);

        mySwipeRefreshLayout = findViewById(R.id.swipeContainer);
        relative = findViewById(R.id.relative);

        relative.setBackgroundResource(R.drawable.round_search);

        pb = findViewById(R.id.pb);
        frameLayout = findViewById(R.id.framelayout);

        // Tints the spinner drawable blue with MULTIPLY blending.
        pb.getIndeterminateDrawable().setColorFilter(Color.parseColor("#3158f4"), android.graphics.PorterDuff.Mode.MULTIPLY);

        data = getSharedPreferences("data",MODE_PRIVATE);

        webview = findViewById(R.id.webview_home);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE sends every load to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSaveFormData(true);
        webSettings.setAppCachePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");
        webSettings.setDatabaseEnabled(true);

        // Cookies are accepted so site sessions last across requests.
        CookieManager.getInstance().setAcceptCookie(true);

        // Checked once, before any load; when offline, no page is requested and no web clients are
        // attached.
        if (!isNetworkAvailable()) {
            AlertDialog edt = new AlertDialog.Builder(this).create();
            edt.setTitle("Error");
            edt.setMessage("Check your internet connection and try again.");
            edt.setButton(AlertDialog.BUTTON_POSITIVE, "Try Again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Retry finishes this instance and starts a fresh one, which runs onCreate and
                    // the network check again.
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);


                    finish();
                    MainActivity.this.startActivity(intent);
                }
            });
            // The dialog cannot be dismissed by back or outside touch, so Try Again is the only
            // exit.
            edt.setCancelable(false);
            edt.show();
            Button pos = edt.getButton(DialogInterface.BUTTON_POSITIVE);
            pos.setTextColor(Color.parseColor("#3158f4"));
            Toast.makeText(MainActivity.this, "Please check you Internet Connection", Toast.LENGTH_LONG).show();

        }

        else {
            // Falls back to the built-in search URL when the preference is absent.
            String home = data.getString("home","https://tellator.nic.in/nrservices/faces/user/searchstatus.xhtml");
            webview.loadUrl(home);

            // Hardware layer on KitKat and above, software layer below it.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                webview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
            }

            else{
                webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
            webview.setWebViewClient(new HelpClient());

            webview.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // The overlay is made visible on every progress update and hidden only when
                    // progress reaches 100.
                    frameLayout.setVisibility(View.VISIBLE);
                    pb.setProgress(progress);
                    if (progress == 100) {
                        frameLayout.setVisibility(View.GONE);
                    }
                    super.onProgressChanged(view, progress);
                }
            });


            webview.setWebViewClient(new WebViewClient() {

                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load, so such pages never display.
                    handler.cancel();
                }

                public void onReceivedError(WebView view, final int errorCode, String description, final String failingUrl) {
                    // On a load error, it returns to the previous page if there is history;
                    // otherwise the error page stays.
                    if (view.canGoBack()) {
                        view.goBack();
                    }

                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                    pb.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.VISIBLE);
                    // Returning false lets the WebView load the URL itself; this only shows the
                    // progress views.
                    return false;
                }


                public void onPageFinished(WebView view, final String url) {
                    relative.setBackgroundResource(android.R.color.white);
                    // Stops the spinner that a swipe refresh started.
                    mySwipeRefreshLayout.setRefreshing(false);

                    pb.setVisibility(View.INVISIBLE);

                    // Hide the site's header sections inside the page
                    String css = "document.getElementsByClassName('skip-navigation-section')[0].style.display='none'; ";
                    String css2 = "document.getElementsByClassName('logo-header-section')[0].style.display='none'; ";
                    String css3 = "document.getElementsByClassName('navbar-header')[0].style.display='none'; ";
                    // Each statement takes index [0] of its class. If a page lacks one of these
                    // elements, that statement throws and the statements after it in the script do
                    // not run.
                    webview.loadUrl("javascript:(function() { " + css + css2 + css3 + "})()");
                }

            });
        }
        // Ties the drawer's open/close state to the toolbar; syncState matches the indicator to
        // the drawer, which is already open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Reloads when online; otherwise it blanks the page and shows the same
                        // retry dialog as at startup.
                        if(isNetworkAvailable())
                            webview.reload();
                        else{
                            // about:blank clears the stale page behind the dialog.
                            webview.loadUrl("about:blank");
                            AlertDialog edt = new AlertDialog.Builder(MainActivity.this).create();
                            edt.setTitle("Error");
                            edt.setMessage("Check your internet connection and try again.");
                            edt.setButton(AlertDialog.BUTTON_POSITIVE, "Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, MainActivity.class);


                                    finish();
                                    MainActivity.this.startActivity(intent);
                                }
                            });
                            edt.setCancelable(false);
                            edt.show();
                            Button pos = edt.getButton(DialogInterface.BUTTON_POSITIVE);
                            pos.setTextColor(Color.parseColor("#3158f4"));
                            Toast.makeText(MainActivity.this, "Please check you Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // This item has no action beyond the drawer closing below.
        if (id == R.id.nav_camera) {

        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent(this,WebActivity.class);
            // Uses the "challan" preference, falling back to the built-in challan URL.
            intent.putExtra("website_link",data.getString("challan","https://echallan.parivahan.gov.in/index/accused-challan"));
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // setPackage limits the share to one app; if that app is missing, startActivity throws
            // and the catch shows a toast.
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT,"*Tellator: Vehicle Information App*\n\n" +
                    "Do you want to know the details of the vehicle parked just outside your gate for days, check details of an already registered vehicle before buying it using the number plate of the car? \uD83D\uDE98 \uD83D\uDD0D\n" + "\n" +
                    "Want to know who's the owner of the car that drove fast past you? \uD83D\uDE98 \uD83D\uDD0D\n" + "\n" +
                    "Want to know the history of the car before purchasing? \uD83D\uDE98 \uD83D\uDD0D\n" + "\n" +
                    "Want to know RTO owner details of any car? \uD83D\uDE98 \uD83D\uDD0D\n" + "\n" +
                    "Want to know the RTO registration details of any car? \uD83D\uDE98 \uD83D\uDD0D\n" + "\n" +
                    "Want to know the age of the car before buying? \uD83D\uDE98 \uD83D\uDD0D\n" + "\n" +
                    "Want to know if your friend's car is actually his car or not? \uD83D\uDE98 \uD83D\uDD0D\n" + "\n" +
                    "Yes?\n" +
                    "\n" +
                    "\uD83D\uDC47Then Here is Link\uD83D\uDC47 \n" +
                    "https://play.google.com/store/apps/details?id=com.tellator.tellator2&hl=en");

            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this, "Whatsapp have not been installed!!!", Toast.LENGTH_LONG).show();
            }

        }
        else if (id == R.id.nav_policy) {
                startActivity(new Intent(this,privacy_policy.class));
        }


        // The drawer closes after every item, matched or not, and returning true marks the item
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Returns true only when an active network exists and reports connected; with no active
     * network, getActiveNetworkInfo gives null and this returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private class HelpClient extends WebViewClient {

    }
}
