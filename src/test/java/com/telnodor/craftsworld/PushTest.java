/*
 * Tests push messaging. The splash screen starts the registration service, which stores a Firebase
 * token and sends it to the server together with the device id. The notification service turns a
 * received message into a notification, and the screen its tap opens depends on whether
 * MainActivity is alive. deliver hands a message straight to a newly created service and reads
 * notification 0 back from the shadowed NotificationManager; opens reads which activity the
 * notification's content intent would start.
 */
package com.telnodor.craftsworld;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.activities.SplashActivity;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.services.FirebaseNotificationService;
import com.telnodor.craftsworld.services.FirebaseRegisterService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends ShopTestBase {

    @Test
    public void theSplashRegistersTheDeviceForPush() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the service instead of registering itself, so the test takes that
        // intent and runs the service by hand, with flags 0 and start id 1.
        Intent started = shadowOf(splash).getNextStartedService();
        assertEquals(FirebaseRegisterService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(FirebaseRegisterService.class, started).create().startCommand(0, 1);

        // Registration ends with a request to the server, so the test runs the looper until the
        // device shows up.
        waitUntil("the device on the server", () -> !server.devices().isEmpty());
        String token = preferences().getString(SharedPreferencesConstants.FIREBASE_TOKEN, null);
        assertNotNull(token);
        List<ShopServer.Device> devices = server.devices();
        assertEquals(1, devices.size());
        assertEquals(token, devices.get(0).deviceToken);
        // The device id is the ANDROID_ID that ShopTestBase sets before each test.
        assertEquals("device-under-test", devices.get(0).deviceId);
    }

    /**
     * Each call builds a new service, and the result is read back under notification id 0, so both
     * messages in the test below are checked at that id.
     */
    private static Notification deliver(String title, String body) {
        Robolectric.buildService(FirebaseNotificationService.class).create().get()
                .onMessageReceived(new RemoteMessage("shop", title, body));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    private static String opens(Notification notification) {
        // Takes the intent saved in the notification's PendingIntent and returns the class it
        // targets.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void aMessageIsShownAndOpensTheAppWhereItStands() {
        // Clearing the static instance makes the app look as if it is not running, so the tap must
        // go through the splash.
        MainActivity.instance = null;
        Notification first = deliver("New designs", "Ten rose designs are in.");
        assertEquals("New designs", shadowOf(first).getContentTitle());
        assertEquals("Ten rose designs are in.", shadowOf(first).getContentText());
        assertEquals(SplashActivity.class.getName(), opens(first));

        // Building MainActivity gives the notification service a live screen, so the next message
        // opens MainActivity directly.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(MainActivity.class.getName(), opens(deliver("Sale", "Half price today.")));
    }

    @Test
    public void aDataOnlyMessageShowsNothing() {
        // A message built with only a sender carries no title or body, and no notification is
        // posted.
        Robolectric.buildService(FirebaseNotificationService.class).create().get().onMessageReceived(new RemoteMessage("shop"));
        assertNull(shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
    }
}
