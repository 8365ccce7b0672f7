package com.tordero.iasprep.service;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.NotificationHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Receives the push messages of the topics the app subscribes to. The data payload carries
 * "key" ("web" to open the URL in "value", anything else to open Home on the section code in
 * "value"), "title", "message" and an optional "image" URL for the big picture.
 */
public class MyFireBaseMessagingService extends FirebaseMessagingService {

    public static String Key;
    public static String value;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Key = data.get("key");
        value = data.get("value");
        APIConstants.notificationTitle = data.get("title");
        APIConstants.notificationMessage = data.get("message");

        Bitmap bitmap = null;
        String image = data.get("image");
        if (image != null) {
            try (InputStream in = new URL(image).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.d("Firebase", "Notification image not loaded - " + e.getMessage());
            }
        }

        NotificationHelper helper = new NotificationHelper(this);
        Notification.Builder builder = helper.getChannel(APIConstants.notificationTitle, APIConstants.notificationMessage, bitmap);
        if (builder != null)
            helper.getManager().notify((int) System.currentTimeMillis(), builder.build());
    }
}
