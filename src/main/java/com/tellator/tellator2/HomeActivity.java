/*
 * Launch screen that decides, from stored string settings, whether to show a banner ad and preload
 * an interstitial ad, and whether to prompt for an app update. It then routes its two buttons:
 * Home goes to MainActivity, passing through the interstitial when one is loaded and enabled, and
 * Challan opens a popup menu that starts WebActivity with a region's challan URL. The two "data"
 * and "backwardComp" preference files are read throughout, and every on/off flag counts as on only
 * when its stored value is exactly the string "true". The countdown methods write the remaining
 * seconds into a button label and then run that button's action.
 */
package com.tellator.tellator2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class HomeActivity extends AppCompatActivity {

    /**
     * Tapping it runs startHome; startTimer also overwrites its label with the countdown and
     * restores "HOME" when done.
     */
    Button Home;

    /**
     * Holds ad flags, ad unit ids and the page URLs; an absent flag falls back to "false", so the
     * feature stays off.
     */
    SharedPreferences data ;
    private AdView mAdView;
    /**
     * Built on every onCreate, even when interstitials are disabled, so startHome can always call
     * isLoaded without a null check.
     */
    private InterstitialAd mInterstitialAd ;

    /**
     * Starts at 10000 ms and is overwritten by each tick with the time remaining; both timer
     * methods share it.
     */
    private long mTimeLeftInMillis = 10000;
    private CountDownTimer mCountDownTimer;
    private boolean mTimeRunning; // Is the timer running?

    Button Challan;
    /**
     * Holds the update keys "update", "version", "forceUpdate" and "appLink"; onBackPressed
     * re-reads it for the store link.
     */
    SharedPreferences backwardData ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        this.getSupportActionBar().hide();

        // Must be loaded before the ad setup and click handlers below, which all read it.
        data = getSharedPreferences("data",MODE_PRIVATE);

        // The completion callback is empty, so the ad loads below are requested without waiting
        // for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The banner is created in code only when enabled; otherwise the adView container is left
        // empty.
        if(data.getString("banner_show","false").equals("true")) {
            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            // The unit id comes from preferences, falling back to the built-in default id string.
            mAdView.setAdUnitId(data.getString("banner","ca-app-pub-3940256099942544/6300978111"));

            AdRequest adRequest = new AdRequest.Builder().build();

            if(mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                mAdView.loadAd(adRequest);

                // The banner is attached to the layout only after its load has been requested.
                LinearLayout linearLayout = findViewById(R.id.adView);
                linearLayout.addView(mAdView);
            }

        }

        // Loaded only when the interstitial flag is "true"; if it is left unloaded, isLoaded stays
        // false and startHome navigates directly.
        mInterstitialAd = new InterstitialAd(HomeActivity.this);
        if(data.getString("interstitial_show","false").equals("true")) {
            mInterstitialAd.setAdUnitId(data.getString("interstitial","ca-app-pub-3940256099942544/1033173712"));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }


        Home = findViewById(R.id.homeButton);
        Challan = findViewById(R.id.challanButton);

        backwardData = getSharedPreferences("backwardComp",MODE_PRIVATE);

        // The version check runs only when "update" is "true".
        if(backwardData.getString("update","false").equals("true")) {
            // If the package lookup fails, versionCode stays 0, so any stored version of 1 or more
            // still triggers the prompt.
            int versionCode = 0;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.e("ey",String.valueOf(versionCode));
            // The stored version must parse as an integer or parseInt throws. Example: stored "12"
            // with installed 10 gives 12 > 10, so the dialog appears; the default "0" never
            // exceeds a real version code.
            if (Integer.parseInt(backwardData.getString("version", "0")) > versionCode) {
                // forceUpdate is passed as the cancel argument; "true" makes the update dialog
                // impossible to dismiss.
                updateAlert(backwardData.getString("forceUpdate", "false"),backwardData.getString("appLink","https://play.google.com/store/apps/details?id=com.tellator.tellator2&hl=en"));
            }
        }


        Home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHome();
            }
        });


        Challan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the label, which startChallanTimer's ticks overwrite with a number.
                Challan.setText("CHALLAN");
                PopupMenu popup = new PopupMenu(HomeActivity.this, Challan);
                // Only the maharashtra and delhi item ids start WebActivity; any other item just
                // closes the popup.
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();

                        if (id == R.id.maharashtra) {
                            Intent intent = new Intent(HomeActivity.this, WebActivity.class);
                            intent.putExtra("website_link", data.getString("maharashtra_challan", "https://mahatrafficechallan.gov.in"));
                            startActivity(intent);
                        } else if (id == R.id.delhi) {
                            Intent intent = new Intent(HomeActivity.this, WebActivity.class);
                            intent.putExtra("website_link", data.getString("delhi_challan", "https://delhitrafficpolice.nic.in/notice/pay-notice/"));
                            startActivity(intent);
                        }

                        // Returning true marks every item click as handled, including unmatched
                        // ones.
                        return true;
                    }
                });

                popup.show();
            }
        });

    }
    /**
     * Replaces the default back behaviour. Both buttons end the whole process with System.exit(0)
     * instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog edt = new AlertDialog.Builder(this).create();
        edt.setTitle("Exit");
        edt.setMessage("If you like this app, please rate us a 5 star on the Playstore so as to encourage the developers and to make the app even more better.");
        edt.setButton(AlertDialog.BUTTON_POSITIVE, "Exit and Rate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                backwardData = getSharedPreferences("backwardComp",MODE_PRIVATE);

                Uri uri = Uri.parse(backwardData.getString("appLink","https://play.google.com/store/apps/details?id=com.tellator.tellator2&hl=en"));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // The store page is requested before the exit. If nothing can handle the VIEW
                    // intent, a toast is shown and the process still exits.
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                System.exit(0);
            }
        });
        edt.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        edt.show();

        // getButton returns the dialog's buttons only after show(), so the colouring has to follow
        // edt.show().
        Button pos = edt.getButton(DialogInterface.BUTTON_POSITIVE);
        pos.setTextColor(Color.parseColor("#3158f4"));

        Button neg = edt.getButton(DialogInterface.BUTTON_NEGATIVE);
        neg.setTextColor(Color.parseColor("#3158f4"));

    }

    /**
     * cancel "true" blocks dismissal by back or outside touch, leaving Update as the only way out;
     * any other value lets the user dismiss it and keep using the app. Update opens link and then
     * ends the process.
     */
    public void updateAlert(String cancel,final String link){
        AlertDialog edt = new AlertDialog.Builder(this).create();
        edt.setTitle("Update");
        if(cancel.equals("true"))
            edt.setCancelable(false);
        edt.setMessage("Please update for better experience");
        edt.setButton(AlertDialog.BUTTON_POSITIVE, "Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e("hi",link);
                Uri uri = Uri.parse(link);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                // Exits even when the store could not be opened.
                System.exit(0);
            }
        });
        edt.show();

        Button pos = edt.getButton(DialogInterface.BUTTON_POSITIVE);
        pos.setTextColor(Color.parseColor("#3158f4"));

        // This dialog has no negative button, so there may be nothing to color
        Button neg = edt.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (neg != null)
            neg.setTextColor(Color.parseColor("#3158f4"));
    }


    /**
     * Ticks every 1000 ms from whatever mTimeLeftInMillis holds. The field is not reset to 10000
     * here, so a repeat call starts from the last tick's remainder.
     */
    private void startTimer(){
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long l) {
                mTimeLeftInMillis = l;
                // Example: l = 9400 gives 9400 / 1000 = 9, then 9 % 60 = 9, so the label shows
                // "9"; the % 60 keeps the shown value between 0 and 59.
                int seconds = (int) (mTimeLeftInMillis / 1000) % 60 ;
                Home.setText(String.valueOf(seconds));
            }

            @Override
            public void onFinish() {
                // Stuff that updates the UI
                Home.setText("HOME");
                // When the countdown ends, it runs the same action as tapping Home.
                startHome();

            }
        }.start();
        mTimeRunning = true;
    }

    /**
     * Shows the interstitial only if it has finished loading and the flag is still "true" when
     * this runs; otherwise it opens MainActivity at once.
     */
    void startHome(){
        if(mInterstitialAd.isLoaded() && data.getString("interstitial_show","false").equals("true")){
            mInterstitialAd.show();
            // The listener is attached just after show(); MainActivity is opened only in
            // onAdClosed, so navigation waits until the ad is dismissed.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(HomeActivity.this,MainActivity.class);
                    startActivity(intent);
                }
            });
        }
        else{
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same countdown as startTimer, but on the Challan label. When it finishes, it builds the same
     * popup as the Challan click, so the two copies must be kept in step.
     */
    private void startChallanTimer(){
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long l) {
                mTimeLeftInMillis = l;
                int seconds = (int) (mTimeLeftInMillis / 1000) % 60 ;
                Challan.setText(String.valueOf(seconds));
            }

            @Override
            public void onFinish() {
                // Stuff that updates the UI
                Challan.setText("CHALLAN");

                PopupMenu popup = new PopupMenu(HomeActivity.this, Challan);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();

                        if (id == R.id.maharashtra) {
                            Intent intent = new Intent(HomeActivity.this, WebActivity.class);
                            intent.putExtra("website_link", data.getString("maharashtra_challan", "https://mahatrafficechallan.gov.in"));
                            startActivity(intent);
                        } else if (id == R.id.delhi) {
                            Intent intent = new Intent(HomeActivity.this, WebActivity.class);
                            intent.putExtra("website_link", data.getString("delhi_challan", "https://delhitrafficpolice.nic.in/notice/pay-notice/"));
                            startActivity(intent);
                        }

                        return true;
                    }
                });

                popup.show();

            }
        }.start();
        mTimeRunning = true;
    }

}
