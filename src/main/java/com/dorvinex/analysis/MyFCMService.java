/*
 * Handles Firebase Cloud Messaging for the app. A data message carries a JSON string under
 * "message", and only JSON with type 99 produces a notification. Each message id is recorded in a
 * JSON array saved under the "gcm_message_id" preference, so a repeated id is not shown again.
 * Tapping the notification opens the "action" URL when one is given, and otherwise opens
 * BoardActivity. Every type-99 message is logged as an "FCM" event, whether it was shown or
 * suppressed. On a token refresh, the token is saved and the app subscribes to the "atglobal"
 * topic.
 */
package com.dorvinex.analysis;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.analysis.ui.BoardActivity;
import com.dorvinex.common.util.SharedPrefsCompat;

import app.chess.resources.ColorResources;
import app.chess.resources.DrawableResources;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFCMService extends FirebaseMessagingService {

    /**
     * The general channel id is derived from this, giving "com.dorvinex.analysis" + "genbro".
     */
    private static final String PACKAGE_NAME = new String("com.dorvinex.analysis");
    /**
     * MyApplication registers its notification channel under this same id.
     */
    public static final String GENERAL_CHANNEL_ID = PACKAGE_NAME + "genbro";
    private static final int NOTIFICATION_COLOR = ColorResources.colorAccent;
    /**
     * The action string is parsed as a URI and opened with ACTION_VIEW, using request code 0 and
     * no flags.
     */
    private PendingIntent createUrlIntent(String action)
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        return PendingIntent.getActivity(this, 0, browserIntent, 0);
    }
    /**
     * A missing "type" field throws JSONException, which onMessageReceived catches and prints. Any
     * type other than 99 is silently ignored.
     */
    private void handleJsonMessage(String messageFull) throws JSONException {
        if (messageFull == null)
            return;
        JSONObject json = new JSONObject(messageFull);
        int type = json.getInt("type");
        String channelId = GENERAL_CHANNEL_ID;
        if(type == 99)
        {

            processNotification(json, channelId);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> map = remoteMessage.getData();
        // Only the data payload is read. An empty map is skipped, and a map without "message"
        // passes null, which handleJsonMessage ignores.
        if (map.size() > 0) {
            String messageFull = map.get("message");
            try {
                handleJsonMessage(messageFull);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        StoreUtils.saveRegistrationToken(getApplicationContext(), s);
        // Each refreshed token resubscribes the app to the topic, and TokenSuccessListener
        // receives the success result.
        FirebaseMessaging.getInstance().subscribeToTopic("atglobal")
                .addOnSuccessListener(new TokenSuccessListener(this));
    }
    private PendingIntent createBoardIntent()
    {
        Intent notificationIntent = new Intent(this, BoardActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing BoardActivity instead of stacking a new
        // one. FLAG_ONE_SHOT lets the PendingIntent fire only once.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
    }
    /**
     * "title", "msg" and "id" are required, because getString throws when they are absent.
     * "action" is optional, and optString yields "" for it.
     */
    private void processNotification(JSONObject json, String channelId) throws JSONException
    {
        String title = json.getString("title");
        String msg = json.getString("msg");
        String messageId = json.getString("id");
        String action = json.optString("action");
        Context context = this;
        boolean show = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String messageIdSaved = preferences.getString("gcm_message_id", null);
        JSONArray array = null;
        // The saved ids are scanned one by one, and any match suppresses the notification. This
        // method only appends ids, so the stored array keeps growing with each new message.
        if (!TextUtils.isEmpty(messageIdSaved))
        {
            array = new JSONArray(messageIdSaved);
            for(int i = 0; i < array.length();i++)
            {
                if(messageId.equals(array.getString(i)))
                {
                    show = false;
                    break;
                }
            }
        }
        if(show)
        {
            if(array == null)
                array = new JSONArray();
            array.put(messageId);
            messageIdSaved = array.toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("gcm_message_id", messageIdSaved);
            SharedPrefsCompat.applyPreferences(editor);
            // The id is derived from the message id's hash. Two messages whose ids hash alike
            // therefore replace each other's notification.
            int notificationId = messageId.hashCode();
            PendingIntent pendingIntent = TextUtils.isEmpty(action)? createBoardIntent(): createUrlIntent(action);
            showNotification(title, msg, pendingIntent, NOTIFICATION_COLOR,
                    notificationId, channelId, 0);
        }
        // The event is logged after the duplicate check, with status 0, whether or not a
        // notification was shown.
        String[] paramNames = {"id", "type", "action", "status"};
        Object[] paramValues = {messageId, 99, action, 0};
        StoreUtils.logFirebaseEvent(getApplicationContext(), "FCM", paramNames, paramValues);
    }

	/**
	 * colorId is passed to getResources().getColor, so it must be a color resource id. Auto-cancel
	 * removes the notification once it is tapped.
	 */
	private void showNotification(String title, String
            message, PendingIntent contentIntent, int colorId, int notificationId, String channel, int iconId)
    {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channel)
                        .setSmallIcon(DrawableResources.ic_notif_stopped)
                        .setColor(getResources().getColor(colorId))
                        .setContentTitle(title)
                        .setContentText(message).setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(
                notificationId,
                builder.build());
    }

}
