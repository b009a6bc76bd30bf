/*
 * Feeds MyFCMService hand-built RemoteMessages, each carrying a JSON string under the message data
 * key, and reads the resulting notifications back through Robolectric's NotificationManager
 * shadow. Only type 99 messages with a new id are shown. A repeated id, another type, or a message
 * with no data adds nothing. A link in action becomes a VIEW intent, and without one the
 * notification opens BoardActivity.
 */
package com.dorvinex.analysis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.analysis.ui.BoardActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Push messages as the messaging service gets them: a type 99 message becomes a notification
 * that opens its link or the main screen, once per id; a new token is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFCMServiceTest {

    private static RemoteMessage message(String json) {
        // Puts the JSON under the key message, the only data entry these tests use.
        return new RemoteMessage.Builder("app@fcm").addData("message", json).build();
    }

    @Test
    public void aType99MessageIsShownOnceAndOpensItsLinkOrTheBoard() {
        MyFCMService service = Robolectric.buildService(MyFCMService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(message("{\"type\":99,\"id\":\"m1\",\"title\":\"New\",\"msg\":\"Read it\","
                + "\"action\":\"https://example.org/news\"}"));
        // This message has the same id m1 but different text, so it must be dropped and the
        // notification keeps the text Read it.
        service.onMessageReceived(message("{\"type\":99,\"id\":\"m1\",\"title\":\"New\",\"msg\":\"Again\"}"));
        service.onMessageReceived(message("{\"type\":7,\"id\":\"m2\",\"title\":\"Other\",\"msg\":\"x\"}"));
        service.onMessageReceived(message("{\"type\":99,\"id\":\"m3\",\"title\":\"Board\",\"msg\":\"Open\"}"));
        // A message with no data at all must be ignored without throwing.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").build());

        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Two notifications are shown, for m1 and m3, in the order the messages arrived.
        assertEquals(2, shown.size());
        // getSavedIntent gives the intent the PendingIntent was made from.
        Intent link = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("Read it", shadowOf(shown.get(0)).getContentText());
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/news", link.getDataString());
        Intent board = shadowOf(shown.get(1).contentIntent).getSavedIntent();
        assertEquals(BoardActivity.class.getName(), board.getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsKept() {
        MyFCMService service = Robolectric.buildService(MyFCMService.class).create().get();
        service.onNewToken("token-1");
        // The token must be readable through StoreUtils from the same context as soon as
        // onNewToken returns.
        assertEquals("token-1", StoreUtils.getRegistrationToken(service));
    }
}
