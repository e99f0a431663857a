/*
 * Deletes an interactive campaign's saved images when its broadcast arrives.
 */
package com.pelteno.insider.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelteno.insider.interactive.InteractiveManager;

/**
 * Deletes the saved images of an interactive push's campaign.
 */
public class DeleteInteractiveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // camp_id is the extra that InteractiveUtils.deleteIntent sets.
        InteractiveManager.deleteFilesInternally(context, intent.getStringExtra("camp_id"));
    }
}
