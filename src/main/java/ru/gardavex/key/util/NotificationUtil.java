/*
 * Wraps the system notification service: cancelAll and cancel remove posted notifications,
 * showNotification posts one through NotificationManagerCompat, and createNotificationChannel
 * registers a channel described by a Channel constant. On API 26 and later the channel is silent,
 * shows no badge, is hidden on the lock screen and has minimum importance. Its id is looked up in
 * a private SharedPreferences file before creation and written back afterwards.
 */
package ru.gardavex.key.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import ru.gardavex.key.R;

public class NotificationUtil {

    private static final String CHANNELS_SHARED_PREFERECE = "notification_channel_pref";
    private static final String TAG_SERVICE_CHANNEL_ID = "id_tag_service";

    /**
     * Notification id tied to the TAG_SERVICE channel, returned by getServiceId for posting or
     * cancelling that notification.
     */
    private static final int TAG_SERVICE_NOTIFICATION_ID = -4;

    /**
     * Each constant bundles a channel id, a notification id and string resource ids for the name
     * and description, which are resolved against a Context when the channel is built.
     */
    public enum Channel {

        TAG_SERVICE(TAG_SERVICE_CHANNEL_ID, TAG_SERVICE_NOTIFICATION_ID, R.string.notification_channel_tag_service_name,
                R.string.notification_channel_tag_service_description);

        private String id;
        private int name;
        private int description;
        private int importance;
        private int serviceId;

        /**
         * A constant declared without an explicit importance gets IMPORTANCE_MIN.
         */
        Channel(String id, int serviceId, int name, int description) {
            this(id, serviceId, name, description, NotificationManager.IMPORTANCE_MIN);
        }

        Channel(String id, int serviceId, int name, int description, int importance) {
            this.id = id;
            this.serviceId = serviceId;
            this.name = name;
            this.description = description;
            this.importance = importance;
        }

        public int getServiceId() {
            return serviceId;
        }

        public String getName(Context context) {
            return context.getString(name);
        }

        public String getDescription(Context context) {
            return context.getString(description);
        }

        public String getId() {
            return id;
        }
    }

    public static void cancelAll(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    public static void cancel(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Posting again with the same id replaces the notification already shown under that id.
     */
    public static void showNotification(Context context, int id, Notification notification) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.notify(id, notification);
    }

    /**
     * Returns its argument in every case, so callers can chain on it; below API 26 nothing is
     * created, since channels do not exist there.
     */
    public static Channel createNotificationChannel(Context context, Channel channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getChannelId(context, channel);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channel.getName(context), NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setDescription(channel.getDescription(context));
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            // A null sound with null attributes makes notifications on this channel silent.
            notificationChannel.setSound(null, null);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // If the service is unavailable, the method returns without creating the channel or
            // recording its id.
            if (notificationManager == null) {
                return channel;
            }
            // Creating a channel whose id already exists only updates its name and description on
            // the system side, so repeated calls do not add duplicate channels.
            notificationManager.createNotificationChannel(notificationChannel);
            setChannelId(context, channelId);
        }
        return channel;
    }

    /**
     * Reads the value stored under the constant's own id and falls back to that id; with nothing
     * stored, TAG_SERVICE resolves to id_tag_service.
     */
    private static String getChannelId(Context context, Channel channel) {
        SharedPreferences channelsPref = context.getSharedPreferences(CHANNELS_SHARED_PREFERECE, Context.MODE_PRIVATE);
        return channelsPref.getString(channel.id, channel.id);
    }

    /**
     * Stores the id as both key and value; apply writes asynchronously.
     */
    private static void setChannelId(Context context, String channelId) {
        SharedPreferences channelsPref = context.getSharedPreferences(CHANNELS_SHARED_PREFERECE, Context.MODE_PRIVATE);
        channelsPref.edit().putString(channelId, channelId).apply();
    }

}
