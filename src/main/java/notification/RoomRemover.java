package notification;

import android.app.NotificationChannel;

import app.sync.SyncManagerBase;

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
}
