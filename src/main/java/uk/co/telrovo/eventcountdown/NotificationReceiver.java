/*
 * Receives a broadcast carrying a ready-built Notification and an integer id as extras. It makes
 * sure a high-importance channel exists, then posts the notification under that id. Creating a
 * channel that already exists is allowed by NotificationManager, so repeating it on every
 * broadcast adds no duplicate channel.
 */
package uk.co.telrovo.eventcountdown;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Senders must put the id under this key and the Parcelable Notification under
     * notificationExtra.
     */
    public static String notificationIdExtra = "notification-id";

    public static String notificationExtra = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        Notification notification = intent.getParcelableExtra(notificationExtra);

        String NOTIFICATION_CHANNEL_ID = "10001";

        @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);

        notificationManager.createNotificationChannel(notificationChannel);

        // A missing id becomes 0. Posting again with an id already in use replaces the earlier
        // notification.
        int id = intent.getIntExtra(notificationIdExtra, 0);

        notificationManager.notify(id, notification);


    }

}
