/*
 * One Robolectric test builds the messaging service and delivers two messages to it. A message
 * with data only must post no notification. A message carrying the gcm.n.e and gcm.n.body keys
 * must post one, whose text is the body and whose tap opens MainActivity.
 */
package com.privavik.flycashmain.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.privavik.flycashmain.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    @Test
    public void notificationPayloadIsShownAndOpensTheAppWhileDataIsNot() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example").addData("bonus", "7").build());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // gcm.n.e set to "1" makes RemoteMessage treat the gcm.n.* keys as a notification payload,
        // with gcm.n.body as its text.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                .addData("gcm.n.e", "1").addData("gcm.n.body", "Bonus time!").build());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bonus time!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
