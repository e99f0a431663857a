/*
 * Runs when the GIF notification's play button is tapped: decodes the GIF saved under the
 * notification id, builds one notification whose tap opens InsiderActivity with the same extras,
 * then posts a runnable per frame time on the main looper. Each runnable draws that frame into a
 * new bitmap, puts it into a fresh expanded view with the play button wired to this same
 * broadcast, and re-posts under the same id.
 */
package com.pelteno.insider.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderActivity;
import com.pelteno.insider.R;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.interactive.InteractiveUtils;
import com.pelteno.insider.pushes.PushUtils;

import java.io.InputStream;

/**
 * The play button of a GIF push: plays the saved GIF in the notification's expanded view, frame by
 * frame, re-posting the notification under the same id with its title, message, tap and delete
 * intents and the play button.
 */
public class GifPlayReceiver extends BroadcastReceiver {
    /**
     * Milliseconds between frames, and also the step through the GIF's own timeline.
     */
    private static final int FRAME_DELAY = 100;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            final int id = intent.getIntExtra("notification_id", 0);
            // The GIF file is looked up by notification id, the same key DeleteGifReceiver deletes
            // it by.
            InputStream inputStream = StaticUtils.getInputStreamFromFile(context, id);
            final Movie movie = Movie.decodeStream(inputStream);
            StaticUtils.closeSilently(inputStream);
            // Where the GIF cannot be decoded, the notification is re-posted once without a frame.
            int duration = movie == null ? 0 : movie.duration();

            Intent tapIntent = new Intent(context, InsiderActivity.class);
            // Every extra of the play broadcast is copied, so a tap still carries the push's link
            // extras to InsiderActivity.
            tapIntent.putExtras(intent);
            String channel = intent.getStringExtra("channel");
            final int iconId = InteractiveUtils.getIcon(context);
            // A push with no channel extra uses the default channel.
            final Notification notification = new NotificationCompat.Builder(context, channel == null ? PushUtils.DEFAULT_CHANNEL : channel)
                    .setSmallIcon(iconId)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("message"))
                    .setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                            tapIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setDeleteIntent(StaticUtils.getGifDeletePendingIntent(context, "delete_seperate_gif_broadcast", id))
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .build();
            // A copy of the received intent, so pressing play again sends the same broadcast and
            // plays from the start.
            final PendingIntent playIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                    new Intent(intent), PendingIntent.FLAG_UPDATE_CURRENT);
            final NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Handler handler = new Handler(Looper.getMainLooper());
            // The time == 0 test forces at least one post: duration 350 posts at 0, 100, 200 and
            // 300; duration 0 posts only at 0.
            for (int time = 0; time == 0 || time < duration; time += FRAME_DELAY) {
                final int frameTime = time;
                // The delay equals the frame time, so frames show in order.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap frame = null;
                        if (movie != null) {
                            // Every frame gets a new bitmap; the shared Movie is safe to set and
                            // draw here because all runnables run one at a time on the main
                            // thread.
                            frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                            movie.setTime(frameTime);
                            movie.draw(new Canvas(frame), 0, 0);
                        }
                        // The frame is null when the GIF could not be decoded.
                        notification.bigContentView = StaticUtils.getExpandedView(context, frame, iconId,
                                intent.getStringExtra("title"), intent.getStringExtra("message"));
                        // Each frame builds a new expanded view, so the play button must be wired
                        // again every time.
                        notification.bigContentView.setOnClickPendingIntent(R.id.playGifBt, playIntent);
                        // The same id replaces the notification in place, and setOnlyAlertOnce
                        // keeps these updates silent.
                        notificationManager.notify(id, notification);
                    }
                }, time);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }
}
