/*
 * Helpers for interactive pushes: choose the notification icon, parse the JSON payload into an
 * InteractivePush, and build the broadcast and pending intent that make DeleteInteractiveReceiver
 * remove a campaign's saved images.
 */
package com.pelteno.insider.interactive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.models.InteractivePush;
import com.pelteno.insider.receivers.DeleteInteractiveReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractiveUtils {

    /**
     * The small icon of the SDK's notifications: the drawable named by the insider_notification_icon
     * string, else the app's icon.
     */
    public static int getIcon(Context context) {
        // A result of 0 is taken to mean no such drawable.
        int icon = StaticUtils.getDrawableById(context, "insider_notification_icon");
        return icon != 0 ? icon : context.getApplicationInfo().icon;
    }

    /**
     * Reads {"type": n, "items": [{"image_url": ..., ...}]}. A payload that cannot be read gives
     * a push with no items.
     */
    public static InteractivePush getInteractivePayload(String payload) {
        ArrayList<HashMap<String, String>> mapList = new ArrayList<>();
        int type = 0;
        try {
            JSONObject payloadJson = new JSONObject(payload);
            // optInt gives 0 when type is missing, which is carousel per InteractivePush.
            type = payloadJson.optInt("type");
            JSONArray items = payloadJson.optJSONArray("items");
            // A missing items array leaves the list empty instead of throwing.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                HashMap<String, String> itemMap = new HashMap<>();
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns non-string values into text, so a nested object or number is
                    // stored as its JSON text.
                    itemMap.put(key, item.getString(key));
                }
                mapList.add(itemMap);
            }
        } catch (Exception e) {
            // On a failure midway, the items and type read so far are still returned.
            Insider.Instance.putLog(e);
        }
        return new InteractivePush(type, mapList);
    }

    /**
     * The broadcast that deletes the campaign's saved images.
     */
    public static Intent deleteIntent(Context context, String campId) {
        // The explicit class means only DeleteInteractiveReceiver gets this broadcast.
        Intent intent = new Intent(context, DeleteInteractiveReceiver.class);
        intent.putExtra("camp_id", campId);
        return intent;
    }

    public static PendingIntent getInteractiveDeletePendingIntent(Context context, String campId) {
        // A request code from the current time in milliseconds gives each call its own pending
        // intent, so FLAG_UPDATE_CURRENT does not overwrite another campaign's camp_id; two calls
        // in the same millisecond would share one.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                deleteIntent(context, campId), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
