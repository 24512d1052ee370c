/*
 * Shows a full-screen splash with a spinner while it reads two Firebase Realtime Database nodes,
 * one after the other, and copies selected string children into private SharedPreferences. The
 * web_links node is read first, and only its success callback starts the read of
 * backward_compatabillity. Only that second success opens HomeActivity and finishes the splash.
 * Disk persistence is enabled and both nodes are kept synced, so reads can be answered from the
 * local cache when offline. If either read is cancelled, a toast appears and the splash stays
 * open.
 */
package com.tellator.tellator2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

public class Splash extends AppCompatActivity{
    FirebaseDatabase database;
    /**
     * Static, so it lasts for the whole process and survives the activity being recreated; it
     * makes the persistence call in onCreate run once per process.
     */
    static boolean persistenceEnabled;
    DatabaseReference myRefWebLinks,myRefBackwardComp;
    ProgressBar pb;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        database = FirebaseDatabase.getInstance();
        // Firebase only accepts this before the shared database instance is used for anything
        // else, so it is set on the first start in the process only, ahead of the getReference calls.
        if (!persistenceEnabled) {
            database.setPersistenceEnabled(true);
            persistenceEnabled = true;
        }
        myRefWebLinks = database.getReference("web_links");
        myRefBackwardComp = database.getReference("backward_compatabillity");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Requires the activity theme to supply an action bar; it is hidden so the splash fills
        // the screen.
        getSupportActionBar().hide();
        pb = findViewById(R.id.pb_splash);
        pb.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        pb.setVisibility(View.VISIBLE);
        // Makes the status bar translucent and stretches the statusBarBackground view under it,
        // painted transparent.
        setStatusBarColor(findViewById(R.id.statusBarBackground),getResources().getColor(android.R.color.transparent));
        myRefWebLinks.keepSynced(true);
        myRefWebLinks.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Children arrive as a Map keyed by child name, and each value is cast to String.
                // A missing child yields null, and putString with null removes that preference
                // key.
                Map hashMap = (Map)dataSnapshot.getValue();
                // apply writes asynchronously, so the values may not yet be on disk when the next
                // screen starts, though the in-memory preferences already hold them.
                SharedPreferences.Editor editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                editor.putString("maharashtra_challan", (String)hashMap.get("maharashtra_challan"));
                editor.putString("delhi_challan", (String)hashMap.get("delhi_challan"));
                editor.putString("challan", (String)hashMap.get("challan"));
                editor.putString("home", (String)hashMap.get("home"));
                editor.putString("banner", (String)hashMap.get("banner"));
                editor.putString("banner_show", (String)hashMap.get("banner_show"));
                editor.putString("interstitial", (String)hashMap.get("interstitial"));
                editor.putString("interstitial_show", (String)hashMap.get("interstitial_show"));
                Log.e("rc",String.valueOf(hashMap));
                editor.apply();
                // Nested inside the first callback so the second read starts only after web_links
                // was stored.
                myRefBackwardComp.keepSynced(true);
                myRefBackwardComp.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Map hashMap = (Map)dataSnapshot.getValue();
                        SharedPreferences.Editor editor = getSharedPreferences("backwardComp", Context.MODE_PRIVATE).edit();
                        editor.putString("appLink", (String)hashMap.get("appLink"));
                        // The database keys update_flag and force_update are saved under the
                        // shorter preference names update and forceUpdate.
                        editor.putString("update", (String)hashMap.get("update_flag"));
                        editor.putString("forceUpdate", (String)hashMap.get("force_update"));
                        editor.putString("version", (String)hashMap.get("version"));
                        Log.e("rc",String.valueOf(hashMap));
                        editor.apply();
                        // Reached only after both nodes were stored; finish removes the splash
                        // from the back stack, so Back from home does not return here.
                        Intent intent = new Intent(Splash.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Only a toast is shown: the spinner keeps running and nothing retries, so
                        // the user stays on the splash.
                        Toast.makeText(Splash.this, "Somethong Went Wrong !\n Try Again Later !!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(Splash.this, "Somethong Went Wrong !\n Try Again Later !!", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Does nothing below API 19. The view height is the action bar height plus the status bar
     * height; for example, 56dp and 24dp at density 3 give 168 + 72 = 240 pixels.
     */
    public void setStatusBarColor(View statusBar,int color){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int actionBarHeight = getActionBarHeight();
            int statusBarHeight = getStatusBarHeight();
            statusBar.getLayoutParams().height = actionBarHeight + statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute and converts that complex dimension to pixels;
     * returns 0 if the theme does not define it.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimen by name; getIdentifier returns 0 when it is absent, which
        // leaves the height at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
