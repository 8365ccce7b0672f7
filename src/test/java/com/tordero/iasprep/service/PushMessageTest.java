/*
 * Tests for how push messages become notifications. Each message goes to
 * MyFireBaseMessagingService, created through Robolectric, as a RemoteMessage whose data holds
 * key, value, title and message. The posted notification is read back from the shadow
 * NotificationManager, and its PendingIntent is unwrapped to the Intent a tap would start. The
 * tests check the page a section key opens, that two notifications keep separate targets, and that
 * a web key opens its URL.
 */
package com.tordero.iasprep.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A push message posts a notification whose tap opens what the message names. */
public class PushMessageTest extends AppTest {

    /**
     * Checks only the title of the first posted notification, then returns the Intent saved in its
     * contentIntent without sending it.
     */
    private Intent tapOf(String key, String value) {
        MyFireBaseMessagingService service = Robolectric.setupService(MyFireBaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("topic")
                .addData("key", key).addData("value", value)
                .addData("title", "New article").addData("message", "Read today's article").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New article", notification.extras.getString(Notification.EXTRA_TITLE));
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aSectionMessageOpensHomeOnThatSectionsPage() {
        Intent tap = tapOf("AR", "AR");
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // The "AR" key opens page 1 of HomeActivity and asks for the exclusive prompt.
        assertEquals(1, tap.getIntExtra("pageNumber", -1));
        assertEquals(true, tap.getBooleanExtra("exclusive_prompt", false));
    }

    @Test
    public void anEarlierUntappedMessageStillOpensItsOwnPage() {
        tapOf("AR", "AR");
        // Moves the clock one second so the two messages are posted at different times. The test
        // expects both notifications, with pages 1 and 3, so the second must not replace the
        // first's intent.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tapOf("SM", "SM");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> pages = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            pages.add(shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("pageNumber", -1));
        }
        // Sorts in natural order, so the check does not depend on the order in which the
        // notification manager lists them.
        pages.sort(null);
        assertEquals(List.of(1, 3), pages);
    }

    @Test
    public void aWebMessageOpensItsUrl() {
        // With the "web" key, the value is a URL, and the tap is an ACTION_VIEW Intent carrying it
        // as data.
        Intent tap = tapOf("web", "https://www.example.org/notice");
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://www.example.org/notice", tap.getDataString());
    }
}
