/*
 * Wraps a context to build push notifications on a single channel. The constructor creates that
 * channel on Android O and later, so a helper must exist before getChannel builds with its id.
 * getChannel picks the tap target from the static Key and value last stored on
 * MyFireBaseMessagingService: a "web" key opens value as a URL, and any other key opens
 * HomeActivity with a page number. The returned builder still has to be built and posted by the
 * caller.
 */
package com.tordero.iasprep.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.service.MyFireBaseMessagingService;

public class NotificationHelper extends ContextWrapper {

    private static final String Channel_id = "com.tordero.iasprep.util";
    private static final String Channel_Name = "Vajiram Firebase";
    private NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {

        // On O and later, the channel's IMPORTANCE_DEFAULT governs how notifications alert, not
        // the builder's priority. VISIBILITY_PRIVATE shows them on the lock screen with their
        // content hidden.
        NotificationChannel notificationChannel = new NotificationChannel(Channel_id, Channel_Name, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getManager().createNotificationChannel(notificationChannel);

    }

    /**
     * Looks up the system service on first use and reuses the cached field afterwards.
     */
    public NotificationManager getManager() {

        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        return notificationManager;
    }

    public Notification.Builder getChannel(String title, String body, Bitmap bitmap) {

        Log.d("Firebase", "Key -" + MyFireBaseMessagingService.Key + " " + MyFireBaseMessagingService.value);

        try {

            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle().bigPicture(bitmap);

            Intent intent = null;
            // A null Key, or a null value in the switch below, throws and is caught at the end.
            // The method then returns null, so callers must check for it.
            if (MyFireBaseMessagingService.Key.equals("web")) {

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyFireBaseMessagingService.value));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            } else {

                intent = new Intent(NotificationHelper.this, HomeActivity.class);

                Boolean exclusive = SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode();

                // AR and CA open page 1, DMT opens page 2, SM and HO open page 3, and anything
                // else opens page 0. AR and HO also request the exclusive prompt when exclusive
                // mode is off.
                switch (MyFireBaseMessagingService.value) {
                    case "AR":

                        if (!exclusive)
                            intent.putExtra("exclusive_prompt", true);

                        intent.putExtra("pageNumber", 1);
                        break;

                    case "SM":
                        intent.putExtra("pageNumber", 3);
                        break;

                    case "DMT":
                        intent.putExtra("pageNumber", 2);
                        break;

                    case "CA":
                        intent.putExtra("pageNumber", 1);
                        break;

                    case "HO":

                        if (!exclusive)
                            intent.putExtra("exclusive_prompt", true);

                        intent.putExtra("pageNumber", 3);
                        break;


                    default:
                        intent.putExtra("pageNumber", 0);

                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }


            // Each notification gets its own request code. PendingIntent matching ignores extras,
            // so with a shared code an earlier unfired one's extras would be the ones delivered.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);

            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vajiram_logo);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The channel-id constructor exists only from O on. Older versions use the plain
            // builder, where the max priority and sound set below control the alert.
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(getApplicationContext(), Channel_id)
                    : new Notification.Builder(getApplicationContext());
            // Title and text come from APIConstants.notificationTitle and notificationMessage. The
            // bitmap becomes the expanded big picture and the bundled logo the large icon.
            return builder
                    .setSmallIcon(R.mipmap.vajiram_notification_logo)
                    .setContentTitle(APIConstants.notificationTitle)
                    .setContentText(APIConstants.notificationMessage)
                    .setAutoCancel(true)
                    .setLargeIcon(logoBitmap)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pendingIntent)
                    .setSound(soundUri)
                    .setStyle(bigPictureStyle);
        } catch (Exception e) {

            e.printStackTrace();
            Log.d("NotificationHelper", "Error while processing Firebase Notification - " + e.getMessage());
        }

        return null;

    }

}
