/*
 * Runs the Splash screen against a JSON database file. It checks what Splash copies into the
 * "data" and "backwardComp" preferences, its move to HomeActivity and its failure toast, and that
 * MainActivity's drawer uses the stored challan link. The database reader takes its file from the
 * firebase.database system property on each read, so each start writes a temporary file and points
 * the property at it.
 */
package com.tellator.tellator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Keys are renamed on their way into the preferences: update_flag becomes "update" and
     * force_update becomes "forceUpdate". The web_links values keep their names.
     */
    private static final String DATABASE = "{\"web_links\": {\"home\": \"https://h.example\", \"challan\": \"https://c.example\","
            + " \"banner_show\": \"true\"}, \"backward_compatabillity\": {\"appLink\": \"https://a.example\","
            + " \"update_flag\": \"true\", \"force_update\": \"false\", \"version\": \"7\"}}";

    @After
    public void clearDatabase() {
        // Clearing the property sends later reads back to the default file.
        System.clearProperty("firebase.database");
    }

    private Splash start(String json) throws Exception {
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("firebase.database", file.getPath());
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The database read is posted to the main looper, so its listener runs, and Splash moves
        // on, only once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void startupStoresTheSettingsAndOpensHome() throws Exception {
        Splash splash = start(DATABASE);

        SharedPreferences data = splash.getSharedPreferences("data", 0);
        SharedPreferences backwardComp = splash.getSharedPreferences("backwardComp", 0);
        assertEquals("https://h.example", data.getString("home", null));
        assertEquals("true", data.getString("banner_show", null));
        assertEquals("https://a.example", backwardComp.getString("appLink", null));
        assertEquals("true", backwardComp.getString("update", null));
        assertEquals("false", backwardComp.getString("forceUpdate", null));
        assertEquals("7", backwardComp.getString("version", null));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void secondStartInTheSameProcessOpensHomeAgain() throws Exception {
        start(DATABASE);
        // The database instance is shared by the whole process and refuses setPersistenceEnabled
        // once a reference has been taken, so this checks that a second start still reaches
        // HomeActivity.
        Splash again = start(DATABASE);

        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedReadShowsToastAndStays() throws Exception {
        // Text that is not JSON makes the read fail, so Splash shows the toast, starts nothing and
        // stays open.
        Splash splash = start("{not json");

        assertEquals("Somethong Went Wrong !\n Try Again Later !!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void drawerChallanOpensTheStoredLink() throws Exception {
        start(DATABASE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gallery, 0);

        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://c.example", web.getStringExtra("website_link"));
    }
}
