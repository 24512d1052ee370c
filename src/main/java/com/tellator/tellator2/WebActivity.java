/*
 * Shows a single web page in a WebView, with a progress overlay on top; the address comes from the
 * "website_link" intent extra. The chrome client feeds the progress value and hides the overlay at
 * 100 percent, and the view client shows the overlay again on each link navigation. On a load
 * error, the view client blanks the page and offers a dialog that restarts the activity with the
 * same intent. Back presses walk the WebView history before leaving the activity.
 */
package com.tellator.tellator2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class WebActivity extends AppCompatActivity {
    WebView webview;
    ProgressBar pb;
    FrameLayout frameLayout;
    String websiteLink;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challan);
        webview = findViewById(R.id.common_webview);
        getSupportActionBar().hide();
        pb = findViewById(R.id.pb_common);
        frameLayout = findViewById(R.id.framelayout_common);
        pb.getIndeterminateDrawable().setColorFilter(Color.parseColor("#3158f4"),PorterDuff.Mode.MULTIPLY);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null when the intent carries no extras, so whoever starts this
        // activity must put website_link.
        websiteLink = bundle.getString("website_link");
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches every resource from the network and ignores the HTTP cache, even
        // though other storage options below are turned on.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Scripts may open windows, and multiple windows are supported, so such requests go
        // through the chrome client.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSaveFormData(true);
        webSettings.setAppCachePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");
        webSettings.setDatabaseEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webview.setWebViewClient(new HelpClient());
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The overlay is shown on every progress update and hidden only when progress
                // reaches 100, so any later load brings it back.
                frameLayout.setVisibility(View.VISIBLE);
                pb.setProgress(progress);
                if (progress == 100) {
                    frameLayout.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });
        // Returning false lets the WebView load the clicked URL itself instead of passing it to
        // another app; the spinner and overlay are shown first.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                pb.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.VISIBLE);
                Log.e("yes","i reached");
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the spinner is hidden here; the surrounding frame is hidden by the progress
                // callback.
                pb.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any exception from stopLoading is swallowed so that the error handling below
                // still runs.
                try {
                    view.stopLoading();
                } catch (Exception e) {
                }
                if (view.canGoBack()) {
                    view.goBack();
                }
                // Loading about:blank replaces the WebView's own error page, so the dialog shows
                // on an empty view.
                view.loadUrl("about:blank");
                AlertDialog alertDialog = new AlertDialog.Builder(WebActivity.this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Check your internet connection and try again.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish then startActivity with getIntent reuses the same extras, so a
                        // new instance loads the same link from scratch.
                        WebActivity.this.finish();
                        WebActivity.this.startActivity(WebActivity.this.getIntent());
                    }
                });
                alertDialog.show();
                // The button exists only after show, so its colour can only be set after that
                // call.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#3158f4"));
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
        webview.loadUrl(websiteLink);
    }
    @Override
    public void onBackPressed() {
        // Navigate back within the web view if it has page history
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            return;
        }

        // No web page history: fall back to the default system behavior
        super.onBackPressed();
    }

    private class HelpClient extends WebViewClient {
        HelpClient() {
        }


    }
}
