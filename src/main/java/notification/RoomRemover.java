package notification;

import android.app.Notification;
import android.app.NotificationChannel;

import androidx.core.app.NotificationCompat;

import app.sync.SyncManagerBase;

import com.sap.sports.teamone.R;

/**
 * Helpers for the status bar notifications of the app.
 */
public final class RoomRemover {

    private RoomRemover() {}

    /**
     * Creates the notification channel with the given id, or updates its name and description if
     * it exists.
     *
     * @param nameRes        string resource of the channel name
     * @param descriptionRes string resource of the channel description
     * @param importance     importance of the channel, one of NotificationManager.IMPORTANCE_*
     * @param id             id of the channel
     */
    public static void createChannel(int nameRes, int descriptionRes, int importance, String id) {
        NotificationChannel channel = new NotificationChannel(id, SyncManagerBase.appContext.getString(nameRes), importance);
        channel.setDescription(SyncManagerBase.appContext.getString(descriptionRes));
        SyncManagerBase.notificationManager.createNotificationChannel(channel);
    }

    /**
     * Creates the notification shown while a sync worker runs in the foreground, in the channel
     * for the background activity of the app.
     */
    public static Notification createSyncNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(SyncManagerBase.appContext, "App");
        builder.setContentTitle(SyncManagerBase.appContext.getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        return builder.build();
    }
}
