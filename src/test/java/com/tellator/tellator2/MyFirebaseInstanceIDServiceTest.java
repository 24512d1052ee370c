/*
 * Checks that MyFirebaseInstanceIDService is the app's handler for the messaging event action, and
 * that a new token reaches it without throwing.
 */
package com.tellator.tellator2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {
    @Test
    public void registeredForMessagingAndTakesANewToken() {
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // With the query limited to the app's own package, the first matching service must be this
        // one.
        assertEquals(MyFirebaseInstanceIDService.class.getName(),
                app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);

        Robolectric.setupService(MyFirebaseInstanceIDService.class).onNewToken("token");
    }
}
