package com.pelteno.insider.pushes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;

/**
 * How the SDK's notifications look and sound. Colour, large icon and small icon are named by
 * string resources that the app may set: insider_notification_color and
 * insider_notification_large_icon (and insider_notification_icon in InteractiveUtils).
 */
public class PushUtils {
    /** The channel of a push that names none. */
    public static final String DEFAULT_CHANNEL = "insider";

    /**
     * Creates the notification channel with that id on API 26 and later and, when a builder is
     * given, posts its notification there.
     */
    public static void initChannel(Context context, NotificationCompat.Builder builder,
                                   NotificationManager notificationManager, String channel) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(channel, channel,
                        NotificationManager.IMPORTANCE_DEFAULT));
                if (builder != null) {
                    builder.setChannelId(channel);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * The app's raw resource of that name, else the system notification sound of that title.
     */
    public static Uri getSound(Context context, String sound) {
        if (StaticUtils.getRawById(context, sound)) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
        }
        return StaticUtils.checkSound(context, sound);
    }

    /**
     * 0 when no colour is set.
     */
    public static int getColor(Context context) {
        int colorId = StaticUtils.getColorById(context, "insider_notification_color");
        return colorId == 0 ? 0 : StaticUtils.getColorWrapper(context, colorId);
    }

    /**
     * null when no large icon is set.
     */
    public static Bitmap getLargeIcon(Context context) {
        int iconId = StaticUtils.getDrawableById(context, "insider_notification_large_icon");
        return iconId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), iconId);
    }
}
