/*
 * Builds notifications on one of two channels and posts them. On Android O and later, each builder
 * getter first registers its channel and then returns a NotificationCompat builder bound to that
 * channel ID. The default builder uses a high-importance channel and the min builder a
 * minimum-importance one, and both channels are named after the app. showNotification goes through
 * the high-importance builder, so that channel exists before notify is called.
 */
package cn.gartero.usagetime.base.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;

import cn.gartero.usagetime.R;

public class NotificationUtils {
    private final static String TAG = "NotificationUtil";
    /**
     * 使用 Notification 渠道
     */
    private static final String MIN_CHANNEL_ID = "min_usagetime_channel";
    /**
     * Channel IDs are what the system keys channels on; renaming one registers a separate channel
     * instead of changing the existing one.
     */
    private static final String DEFAULT_CHANNEL_ID = "default_usagetime_channel";
    public static final int USER_USAGETIME_LIMIT_NOTIFICATION_ID = 12;

    /**
     * 创建通知渠道
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createDefaultNotificationHighChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = context.getString(R.string.app_name);
        NotificationChannel notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, channelName, NotificationManager
                .IMPORTANCE_HIGH);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH); //设置Notification的重要程度。
        // Creating a channel whose ID already exists does not reset an importance the user has
        // changed, so repeating this on every builder request keeps the user's setting.
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createDefaultNotificationMinChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = context.getString(R.string.app_name);
        NotificationChannel notificationChannel = new NotificationChannel(MIN_CHANNEL_ID, channelName, NotificationManager
                .IMPORTANCE_MIN);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_MIN); //android8.0以上设置Notification的重要程度。
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * 支持Android O和之前的版本
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context) {
        NotificationCompat.Builder mBuilder;
        // Below O there are no channels, and NotificationCompat ignores the channel ID there, so
        // the same builder line serves every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultNotificationHighChannel(context);
        }
        mBuilder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID);
        return mBuilder;
    }

    /**
     * 支持Android O和之前的版本
     */
    public static NotificationCompat.Builder getNotificationMinBuilder(Context context) {
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultNotificationMinChannel(context);
        }
        // On O and later, a minimum-importance channel posts without sound and without a
        // status-bar icon.
        mBuilder = new NotificationCompat.Builder(context, MIN_CHANNEL_ID);
        return mBuilder;
    }


    /**
     * 展示通知
     *
     * @param context context.
     *                pendingIntent 点击 pendingIntent
     * @param title   设置标题
     */
    public static void showNotification(Context context, @StringRes int title, String content, int notificationId, PendingIntent pendingIntent) {
        // Posting with an ID that is already shown replaces that notification instead of adding a
        // second one. BigTextStyle lets the expanded view show the whole content, and
        // setAutoCancel removes the notification when the tap fires pendingIntent.
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(notificationId,
                NotificationUtils.getNotificationBuilder(context)
                        .setSmallIcon(R.mipmap.ic_launcher) //小icon
                        .setContentTitle(context.getString(title))
                        .setContentText(content)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(content))
                        .setCustomBigContentView(null)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build());
    }
}
