/*
 * Downloads each item image of an interactive push into a private folder named by campaign id,
 * files named by item position, and later reads them back by the same positions. showSavedImages
 * scales all readable images to the first one's height, joins them left to right into one bitmap
 * and sets it as the notification's expanded view; the carousel, slider and discovery entry points
 * share it. deleteFilesInternally removes a campaign's files and folder.
 */
package com.pelteno.insider.interactive;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.RemoteViews;

import com.pelteno.insider.Insider;
import com.pelteno.insider.R;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.models.InteractivePush;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Saves an interactive push's item images in the app's private files, one folder per campaign,
 * and shows them in the notification's expanded view.
 */
public class InteractiveManager {

    /**
     * One subfolder per campaign inside the private insider_interactive directory, so deleting one
     * campaign leaves the others' images in place.
     */
    private static File getCampaignDirectory(Context context, String campId) {
        return new File(context.getDir("insider_interactive", Context.MODE_PRIVATE), campId);
    }

    /**
     * Saves the image of each item under its position; an image that cannot be fetched is skipped.
     */
    public static void saveFilesInternally(Context context, InteractivePush interactivePush, String campId) {
        try {
            File directory = getCampaignDirectory(context, campId);
            // The result is not checked; an existing folder is simply reused.
            directory.mkdirs();
            List<HashMap<String, String>> items = interactivePush.getMapList();
            for (int i = 0; i < items.size(); i++) {
                // The file name is the item's index, so showSavedImages finds image i under the
                // same name; a skipped item leaves a gap, e.g. with item 1 missing the files are 0
                // and 2.
                InputStream image = StaticUtils.getStreamFromURL(items.get(i).get("image_url"));
                if (image != null) {
                    StaticUtils.saveToFile(image, new File(directory, String.valueOf(i)));
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public static void deleteFilesInternally(Context context, String campId) {
        try {
            File directory = getCampaignDirectory(context, campId);
            // listFiles gives null when the folder does not exist, and the loop is then skipped.
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            // A folder is deleted only once empty, which is why its files go first.
            directory.delete();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Carousel and slider: shows the saved images; false when none could be shown.
     */
    public static boolean pushInteractive(Context context, Notification notification, Intent intent, int iconId) {
        return showSavedImages(context, notification, intent, iconId);
    }

    /**
     * Discovery: shows the saved images; false when none could be shown.
     */
    public static boolean pushDiscovery(Context context, Notification notification, Intent intent, int iconId) {
        return showSavedImages(context, notification, intent, iconId);
    }

    /**
     * Puts the campaign's saved images side by side, at the height of the first, into the
     * expanded view, with the push's title and message.
     */
    private static boolean showSavedImages(Context context, Notification notification, Intent intent, int iconId) {
        try {
            // A missing push extra makes getMapList throw below; the catch then reports false.
            InteractivePush interactivePush = (InteractivePush) intent.getSerializableExtra("interactivePush");
            File directory = getCampaignDirectory(context, intent.getStringExtra("camp_id"));
            List<Bitmap> images = new ArrayList<>();
            // Each listed position is tried; a missing or undecodable file decodes to null and is
            // dropped, so later images shift left in the strip.
            for (int i = 0; i < interactivePush.getMapList().size(); i++) {
                Bitmap image = BitmapFactory.decodeFile(new File(directory, String.valueOf(i)).getPath());
                if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
                    images.add(image);
                }
            }
            if (images.isEmpty()) {
                return false;
            }
            // Every image keeps its aspect at the first image's height, using integer division:
            // with a first image 200 high, a 300 by 100 image becomes 300 * 200 / 100 = 600 wide.
            int height = images.get(0).getHeight();
            int[] widths = new int[images.size()];
            int width = 0;
            for (int i = 0; i < images.size(); i++) {
                widths[i] = images.get(i).getWidth() * height / images.get(i).getHeight();
                width += widths[i];
            }
            // The strip's width is the sum of the scaled widths.
            Bitmap strip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(strip);
            int left = 0;
            for (int i = 0; i < images.size(); i++) {
                // A null source rectangle draws the whole image, stretched into its slot of the
                // strip.
                canvas.drawBitmap(images.get(i), null, new Rect(left, 0, left + widths[i], height), null);
                left += widths[i];
            }
            RemoteViews expandedView = StaticUtils.getExpandedView(context, strip, iconId,
                    intent.getStringExtra("title"), intent.getStringExtra("message"));
            // The shared expanded view carries the GIF play button, which has no use here.
            expandedView.setViewVisibility(R.id.playGifBt, View.GONE);
            notification.bigContentView = expandedView;
            return true;
        } catch (Exception e) {
            Insider.Instance.putLog(e);
            return false;
        }
    }
}
