package com.pelteno.insider.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelteno.insider.StaticUtils;

/**
 * Deletes the saved GIF of a GIF push when its notification is dismissed.
 */
public class DeleteGifReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StaticUtils.deleteGifBitmap(context, intent.getIntExtra("notification_id", 0));
    }
}
