/*
 * Static helpers for the SDK's in-app, push and networking code: resource lookups by name, JSON
 * conversion of maps, collections and arrays, HTTP requests with a retry queue kept in
 * preferences, and notification building. Most methods catch every exception, pass it to
 * Insider.Instance.putLog and return a default such as an empty string, 0, null or false instead
 * of throwing. handleNotification is the push entry point: it routes a RemoteMessage's data map to
 * a test in-app broadcast, a test content launch, a forwarded service intent, or a notification
 * built on the shared static mBuilder by several helpers before build(). startRequest stores
 * failed STOP payloads through addToQueue in the "InsiderQueue" preferences, and popQueue later
 * resends and removes each of them.
 */
package com.pelteno.insider;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RemoteViews;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.pelteno.insider.config.DebuggingTags;
import com.pelteno.insider.config.RequestType;
import com.pelteno.insider.contents.Contents;
import com.pelteno.insider.interactive.InteractiveManager;
import com.pelteno.insider.interactive.InteractiveUtils;
import com.pelteno.insider.models.InteractivePush;
import com.pelteno.insider.pushes.PushUtils;
import com.pelteno.insider.receivers.DeleteGifReceiver;
import com.pelteno.insider.receivers.GifPlayReceiver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Array;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticUtils {
    /**
     * Typefaces keyed by asset path, so each font asset is created once per process; reads and
     * writes happen only inside the synchronized block in getAsset.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
    /**
     * Shared by handleNotification and its private helpers, which take no builder argument, so
     * those helpers only work after handleNotification has assigned a fresh builder for the
     * current push.
     */
    private static NotificationCompat.Builder mBuilder;
    public static String packageNamefoundWithR = "";

    /**
     * Returns the cached Typeface, creating it on the first request; the check and the creation
     * both run under the cache lock, so two callers never create the same font twice. A failed
     * creation returns null and caches nothing, so the next call tries again.
     */
    public static Typeface getAsset(Context c, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(),
                            assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e1) {
                    Insider.Instance.putLog(e1);
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }

    /**
     * Collapses each run of whitespace into one underscore and then lowercases, e.g. "Add  To
     * Cart" becomes "add_to_cart"; a null name throws inside the try and yields an empty string.
     */
    public static String replaceEventName(String eventName) {
        String returnString = "";
        try {
            returnString = eventName.replaceAll("\\s+", "_").toLowerCase();
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return returnString;
    }

    /**
     * Opens InsiderInappActivity with one caller-chosen string extra plus the keepActivity flag; a
     * failure to start is logged, not thrown.
     */
    public static void startInappActivity(Activity activity, String key, String value, boolean keepActivity) {
        try {

            Intent i = new Intent(activity,
                    InsiderInappActivity.class);
            i.putExtra(key, value);
            i.putExtra("keepActivity", keepActivity);
            activity.startActivity(i);

        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
    }

    /**
     * Copies each top-level key of source into target, overwriting equal keys. Nested objects are
     * not merged, so a nested object in source replaces target's whole nested object. If a put
     * fails midway, the keys already copied stay in target.
     */
    public static void mergeJson(JSONObject target, JSONObject source) {
        try {
            Iterator<?> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                target.put(key, source.get(key));
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * first_run is added only when true, so later runs send no such key at all. The udid is the
     * Android ID, which getAndroidId turns into an empty string when it is unavailable.
     */
    public static JSONObject setPayloadForGetInApp(Context context, boolean isFirstRun) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("udid", getAndroidId(context));
            if (isFirstRun)
                payload.put("first_run", true);

            payload.put("partner_name", Config.partnerName);
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return payload;
    }

    /**
     * Same udid and partner fields as the in-app payload, without first_run.
     */
    public static JSONObject createPayloadForGDPRCheck(Context context) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("udid", getAndroidId(context));
            payload.put("partner_name", Config.partnerName);
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return payload;
    }

    public static void setClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Plain-text clip with an empty label; only the text matters to the paste target.
            ClipData clip = ClipData
                    .newPlainText("", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
    }

    /**
     * Top of the visible window frame minus the view's top; e.g. a frame top of 63 px with the
     * view at 0 gives 63. Returns 0 when the lookup throws.
     */
    public static int getStatusBarHeight(View root) {
        int heightDiff = 0;
        try {
            Rect navigationVisible = new Rect();
            root.getWindowVisibleDisplayFrame(navigationVisible);
            heightDiff = navigationVisible.top - root.getTop();

        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return heightDiff;
    }

    public static int getNavigationBarHeight(final View rootView) {
        int navigationBarHeight = 0;

        try {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            // The visible frame also excludes the soft keyboard, so the raw gap between the view
            // bottom and the frame bottom can be much larger than the bar. A gap over 180 dp (360
            // px at density 2.0) is taken as not being the bar alone and is replaced by the system
            // dimension.
            navigationBarHeight = rootView.getBottom() - rect.bottom;

            Context context = rootView.getContext();
            int bottomPadding = dpToPx(context, 180);
            if (navigationBarHeight > bottomPadding) {
                navigationBarHeight = getNvHeightFromResources(context);
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }

        return navigationBarHeight;
    }

    /**
     * Reads the platform's navigation_bar_height dimension. Devices with a permanent menu key
     * report 0, and so do platforms without the resource, where getIdentifier returns 0.
     */
    private static int getNvHeightFromResources(Context context) {
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        boolean hasMenuKey = viewConfig.hasPermanentMenuKey();
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");

        int navigationBarHeight = 0;
        if (id > 0 && !hasMenuKey) {
            navigationBarHeight = context.getResources().getDimensionPixelSize(id);
        }

        return navigationBarHeight;
    }

    /**
     * Each key is cast to String, so a non-String key throws ClassCastException, ends the loop and
     * returns the entries put so far. Values go through wrap, which recurses into nested maps,
     * collections and arrays; org.json's put with a null value removes the key, so values that
     * wrap cannot convert are left out.
     */
    public static JSONObject mapToJson(Map<?, ?> map) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                jsonObject.put(key, wrap(value));
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return jsonObject;
    }

    /**
     * A null collection gives an empty array; elements that wrap cannot convert go in as null
     * entries, so positions are kept.
     */
    public static JSONArray collectionToJson(Collection collection) {
        JSONArray jsonArray = new JSONArray();
        if (collection != null) {
            try {
                for (Object obj : collection) {
                    jsonArray.put(wrap(obj));
                }
            } catch (Exception ex) {
                Insider.Instance.putLog(ex);
            }
        }
        return jsonArray;
    }

    /**
     * Uses reflection so primitive arrays such as int[] work as well as object arrays. The try
     * catches everything, including the exception Array.getLength throws for a non-array, so
     * callers get an empty or partial array rather than the declared JSONException.
     */
    public static JSONArray arrayToJson(Object object) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        try {
            final int length = Array.getLength(object);
            for (int i = 0; i < length; ++i) {
                jsonArray.put(wrap(Array.get(object, i)));
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return jsonArray;
    }

    /**
     * Converts one value into something org.json can hold: JSON values, the listed boxed
     * primitives and String pass through; collections, arrays and maps are converted recursively;
     * other java.* types become their toString; everything else, including app classes, becomes
     * null.
     */
    private static Object wrap(Object o) {
        if (o == null) {
            return null;
        }
        try {
            if (o instanceof JSONArray || o instanceof JSONObject) {
                return o;
            }
            if (o instanceof Collection) {
                return collectionToJson((Collection) o);
            } else if (o.getClass().isArray()) {
                return arrayToJson(o);
            }
            // Maps are checked after collections and arrays; no Map is a Collection, so the order
            // does not change which branch a value takes.
            if (o instanceof Map) {
                return mapToJson((Map) o);
            }
            if (o instanceof Boolean ||
                    o instanceof Byte ||
                    o instanceof Character ||
                    o instanceof Double ||
                    o instanceof Float ||
                    o instanceof Integer ||
                    o instanceof Long ||
                    o instanceof Short ||
                    o instanceof String) {
                return o;
            }
            // For example a java.util.Date or java.math.BigDecimal is sent as its string form.
            if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return null;
    }

    /**
     * Sends payload as a UTF-8 JSON body and returns the response body only for HTTP 200; any
     * other status or failure returns an empty string. Only network-level failures (unknown host,
     * timeout, refused connection, TLS handshake) with saveTry set keep the payload for a retry;
     * every other exception is logged and the payload is dropped.
     */
    public static String startRequest(String link, JSONObject payload, Context context, boolean saveTry, RequestType requestType) {
        String responseStr = "";
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(link);

            if (link.startsWith("https")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            String method = "POST";
            int CON_TIMEOUT = 10000;
            // Timeouts depend on the URL: 500 ms for social/view, 2 s for predictive (which is
            // also sent as GET), and 10 s for everything else. The same value applies to connect
            // and read.
            if (link.contains("social/view")) {
                CON_TIMEOUT = 500;
            } else if (link.contains("predictive")) {
                method = "GET";
                CON_TIMEOUT = 2000;
            }
            urlConnection.setReadTimeout(CON_TIMEOUT);
            urlConnection.setConnectTimeout(CON_TIMEOUT);
            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            // GET requests send no body, so the output stream is opened only for POST; the payload
            // is ignored for predictive URLs.
            if (!method.equals("GET")) {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(payload.toString());
                writer.flush();
                // Closing the writer flushes and closes the underlying stream, so the body is
                // complete before getResponseCode sends the request and waits for the reply.
                writer.close();

                os.close();
            }

            int resultResponse = urlConnection.getResponseCode();

            // Lines are joined without separators, so a JSON reply split over several lines still
            // parses as one string.
            if (resultResponse == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String current;

                while ((current = in.readLine()) != null) {
                    sb.append(current);
                }
                in.close();

                responseStr = sb.toString();
            }
        } catch (UnknownHostException | SocketTimeoutException | ConnectException | SSLHandshakeException e) {
            if (saveTry) {
                // Only STOP and GDPR_SET requests are kept: STOP payloads are queued for popQueue,
                // GDPR_SET keeps just the latest payload; any other type is dropped even with
                // saveTry set.
                switch (requestType) {
                    case STOP:
                        addToQueue(payload, context);
                        break;
                    case GDPR_SET:
                        saveGDPRPayload(payload, context);
                }
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        } finally {
            // Runs on every path, including the retry branch, so the connection is always
            // released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return responseStr;
    }

    /**
     * Overwrites the single saved_gdpr_consent entry, so only the newest failed consent survives;
     * apply() writes to disk asynchronously. A null context skips saving.
     */
    private static void saveGDPRPayload(JSONObject payload, Context context) {
        if (context != null) {
            try {
                context.getSharedPreferences("Insider", Context.MODE_PRIVATE).edit().putString("saved_gdpr_consent",
                        payload.toString()).apply();
            } catch (Exception ex) {
                Insider.Instance.putLog(ex);
            }
        }
    }

    /**
     * Whitespace-only strings count as set; only null and "" do not.
     */
    static boolean isSet(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * Checks only whether this process holds the fine-location permission; the device's location
     * setting is not read. A failed check leaves -1, which is not PERMISSION_GRANTED, so the
     * result is false.
     */
    static boolean isLocationEnabled(Context context) {
        int perm = -1;
        try {
            perm = context.checkPermission(
                    "android.permission.ACCESS_FINE_LOCATION",
                    android.os.Process.myPid(), android.os.Process.myUid());
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }

        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isEmail(String email) {
        String EMAIL_REGEX = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";
        Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);

        return EMAIL_PATTERN.matcher(email).find();
    }

    public static boolean isPhone(String phone) {
        // Accepts 6 to 14 characters, each a digit or '+', with '+' allowed anywhere; e.g.
        // "+1234567890" (11 characters) passes, while "555-1234" fails on the dash.
        String PHONE_REGEX = "^([0-9]|[+]){6,14}$";
        Pattern PHONE_PATTERN = Pattern.compile(PHONE_REGEX, Pattern.CASE_INSENSITIVE);

        return PHONE_PATTERN.matcher(phone).find();
    }

    /**
     * Resends every queued STOP payload to the stop URL. Each entry is removed before it is sent
     * and sent with saveTry false, so a payload that fails again is not queued a second time. An
     * entry that is not valid JSON throws, which ends the loop and leaves the later entries
     * queued.
     */
    public static void popQueue(Context context) {
        try {
            // Keys in getSessionUrl's order: custom endpoint, custom stop path, default stop URL.
            String url = getSessionUrl(context, "insider_custom_endpoint",
                    "insider_session_custom_stop", "insider_session_stop");
            SharedPreferences sharedPreferences = context.getSharedPreferences("InsiderQueue",
                    Context.MODE_PRIVATE);
            Set<String> queueNames = sharedPreferences.getAll().keySet();
            if (queueNames.size() > 0) {
                for (String name : queueNames) {
                    JSONObject payload = new JSONObject(sharedPreferences.getString(name,
                            ""));
                    sharedPreferences.edit().remove(name).apply();
                    startRequest(url, payload, context, false, RequestType.STOP);
                }
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
    }

    /**
     * Stamps the payload with the current Unix time in seconds, changing the caller's object, and
     * stores it under sessionQueueSize_N, where N is the current number of entries; e.g. with
     * three queued payloads the next one goes under sessionQueueSize_3. synchronized serializes
     * callers of this method so they read the count one at a time.
     */
    private synchronized static void addToQueue(JSONObject payload, Context context) {
        try {
            if (context != null) {
                payload.put("timestamp", System.currentTimeMillis() / 1000);

                SharedPreferences sharedPreferences = context.getSharedPreferences("InsiderQueue", Context.MODE_PRIVATE);

                int length = sharedPreferences.getAll().keySet().size();
                sharedPreferences.edit().putString("sessionQueueSize_" + length, payload.toString()).apply();
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
    }

    /**
     * True when a raw resource with that name exists in the app package; if the lookup throws, the
     * result stays true.
     */
    public static boolean getRawById(Context context, String name) {
        boolean isExist = true;
        try {
            int res = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            if (res == 0) {
                isExist = false;
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return isExist;
    }

    public static String getDevice() {
        String result = "";
        try {
            // The device model string as reported by the build, e.g. "Pixel 3"; empty only if
            // reading it throws.
            result = Build.MODEL;
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }

        return result;
    }

    public static String getOSVersion() {
        String result = "";
        try {
            // The user-visible release string such as "8.0.0", not the numeric API level.
            result = Build.VERSION.RELEASE;
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }

        return result;
    }

    /**
     * Whole seconds between two millisecond times; leftover milliseconds are dropped, and a stop
     * before start gives a negative count.
     */
    public static int getSessionDuration(long startTime, long stopTime) {

        long diff = stopTime - startTime;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        try {
            // For example, 3,725,000 ms is 1 h 2 min 5 s, which returns 3725.
            hours = (int) (diff / (60 * 60 * 1000));
            diff -= (hours * 60 * 60 * 1000);
            minutes = (int) (diff / (60 * 1000));
            diff -= (minutes * 60 * 1000);
            seconds = (int) (diff / 1000);
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }

        return hours * 60 * 60 + minutes * 60 + seconds;
    }

    /**
     * Returns 0 when the layout is missing, since getIdentifier uses 0 for "not found" and 0 is
     * never a valid resource id.
     */
    public static int getLayoutById(Context context, String name) {
        int res = 0;
        try {
            res = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return res;
    }

    public static int getIdByName(Context context, String name) {
        int res = 0;
        try {
            res = context.getResources().getIdentifier(name, "id", context.getPackageName());
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return res;
    }

    /**
     * Returns pixels already scaled for the display. A missing name makes getDimension throw for
     * id 0, which is logged and gives 0.
     */
    public static float getDimensionByName(Context context, String name) {
        float res = 0;
        try {
            Resources resources = context.getResources();
            res = resources.getDimension(resources.getIdentifier(name, "dimen", context.getPackageName()));
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return res;
    }

    /**
     * Returns null, not an empty string, when the string resource is missing; getColorById,
     * getDrawableById and getSessionUrl rely on that null.
     */
    public static String getStringById(Context context, String name) {
        String res = null;
        try {
            Resources resources = context.getResources();
            int resId = resources.getIdentifier(name, "string", context.getPackageName());
            if (resId != 0) {
                res = resources.getString(resId);
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return res;
    }

    /**
     * Two-step lookup: the string resource named name holds the name of a color resource, and that
     * color's identifier is returned, not its value. E.g. a string "push_color" holding
     * "brand_red" yields the id of R.color.brand_red; getColorWrapper turns such an id into a
     * color.
     */
    public static int getColorById(Context context, String name) {
        int res = 0;
        try {
            Resources resources = context.getResources();
            if (getStringById(context, name) != null) {
                res = resources.getIdentifier(getStringById(context, name), "color", context.getPackageName());
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return res;
    }

    /**
     * Any status other than SUCCESS, such as missing, outdated or disabled services, gives false;
     * an exception leaves the result true.
     */
    public static boolean checkPlayServices(Context context) {
        boolean result = true;
        try {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (resultCode != ConnectionResult.SUCCESS) {
                result = false;
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return result;
    }

    /**
     * Parses str as a JSON object and returns null for null, malformed or non-object input,
     * without logging, so callers can use it as a validity check.
     */
    public static JSONObject validateJson(String str) {
        JSONObject response = null;
        try {
            response = new JSONObject(str);
        } catch (Exception ex) {
            response = null;
        }
        return response;
    }

    /**
     * Never returns null: a missing ID and a failed lookup both give an empty string.
     */
    public static String getAndroidId(Context mContext) {
        String result = "";
        try {
            result = Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            if (result == null) {
                result = "";
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return result;
    }

    /**
     * Uses the same indirection as getColorById: the string resource holds an image name, which is
     * looked up first as a drawable and then as a mipmap, so launcher icons kept in mipmap folders
     * are found too.
     */
    public static int getDrawableById(Context context, String name) {
        int res = 0;
        try {
            Resources resources = context.getResources();
            if (getStringById(context, name) != null) {
                res = resources.getIdentifier(getStringById(context, name), "drawable", context.getPackageName());
                if (res == 0) {
                    res = resources.getIdentifier(getStringById(context, name), "mipmap", context.getPackageName());
                }
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }

        return res;
    }

    // keys: custom endpoint key, custom path key, default url key
    public static String getSessionUrl(Context context, String... keys) {
        // A non-empty Config.customEndpoint overrides the endpoint string resource. When an
        // endpoint is found, the custom path resource is appended to it; otherwise the full
        // default URL resource is used. E.g. endpoint E with path P gives E followed by P. Callers
        // must pass all three keys in this order.
        String url = "";
        try {
            url = TextUtils.isEmpty(Config.customEndpoint) ?
                    getStringById(context, keys[0]) : Config.customEndpoint;
            url = TextUtils.isEmpty(url) ? getStringById(context, keys[2]) : (url + getStringById(context, keys[1]));
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return url;
    }


    /**
     * Only the delete_seperate_gif_broadcast action is made explicit to DeleteGifReceiver; other
     * actions stay implicit broadcasts. The request code is the current time cast to int, so each
     * call gets its own PendingIntent instead of updating an earlier one with the same action.
     */
    public static PendingIntent getGifDeletePendingIntent(Context context, String action, int notificationId) {
        PendingIntent pendingIntent = null;
        try {
            Intent intent = new Intent(action);
            if (action.equals("delete_seperate_gif_broadcast")){
                intent.setClass(context, DeleteGifReceiver.class);
            }

            intent.putExtra("notification_id", notificationId);

            pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }

        return pendingIntent;
    }

    /**
     * Accepts null and swallows any Throwable, so it can be used wherever a failed close should
     * not change the outcome.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * The file is named by the notification id inside the private insider_direct directory, the
     * same path returnLocalPath builds for saving and reading.
     */
    public static void deleteGifBitmap(Context context, int notificationID) {
        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("insider_direct", Context.MODE_PRIVATE);
            if (directory != null) {
                File file = new File(directory, "" + notificationID);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
    }

    /**
     * Returns null when the file cannot be opened; otherwise the caller owns the stream and must
     * close it.
     */
    public static InputStream getInputStreamFromFile(Context context, int notificationID) {
        FileInputStream fis = null;

        try {
            File mypath = returnLocalPath(context, notificationID);

            fis = new FileInputStream(mypath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fis;

    }

    /**
     * getDir creates the private directory when it is missing, so the path is valid for writing
     * right away.
     */
    private static File returnLocalPath(Context context, int notificationID) {
        ContextWrapper cw = new ContextWrapper(context);

        File directory = cw.getDir("insider_direct", Context.MODE_PRIVATE);

        return new File(directory, "" + notificationID);
    }

    /**
     * Saves to the file named by the notification id.
     */
    public static void saveBitmap(Context context, InputStream inputStream, int notificationID) {
        saveToFile(inputStream, returnLocalPath(context, notificationID));
    }

    /**
     * Copies in 1 KB chunks to the file. Both streams are closed even when copying fails.
     */
    public static void saveToFile(InputStream inputStream, File mypath) {
        OutputStream output = null;
        try {
            // Opening the output first creates or truncates the file, so a failed read, including
            // a null inputStream, leaves an empty or partial file behind.
            output = new FileOutputStream(mypath);

            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) != -1) {
                output.write(bytes, 0, read);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the saved GIF file as a Movie and draws one frame at the origin into an ARGB_8888
     * bitmap the size of the movie. Any failure along the way is logged and null is returned.
     */
    public static Bitmap getBitmapFromStream(Context context, int notificationID) {
        Bitmap bitmap = null;

        try {
            InputStream inputStream = getInputStreamFromFile(context, notificationID);

            Movie movie = Movie.decodeStream(inputStream);
            // The Movie keeps the decoded data, so the file stream can be closed before drawing.
            closeSilently(inputStream);

            bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);

            movie.draw(new Canvas(bitmap), 0, 0);

        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }

        return bitmap;
    }

    @SuppressWarnings("deprecation")
    public static int getColorWrapper(Context context, int id) {
        int color = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = context.getColor(id);
            } else {
                color = context.getResources().getColor(id);
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return color;
    }

    /**
     * Searches the system notification sounds for a title whose lowercase form equals sound and
     * returns the URI of the last match, built as base URI plus "/" plus id. sound must already be
     * lowercase, e.g. "chime" matches a sound titled "Chime" but "Chime" matches nothing.
     */
    public static Uri checkSound(Context context, String sound){
        Uri target = null;
        try {
            RingtoneManager manager = new RingtoneManager(context);
            manager.setType(RingtoneManager.TYPE_NOTIFICATION);
            Cursor cursor = manager.getCursor();
            while (cursor.moveToNext()) {
                // Cursor columns 0, 1 and 2 are RingtoneManager's id, title and URI column
                // indexes.
                String notificationTitle = cursor.getString(1).toLowerCase();
                String soundId = cursor.getString(0);
                String baseUri = cursor.getString(2);

                if(notificationTitle.equals(sound)) {
                    target = Uri.parse(baseUri + "/" + soundId);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return target;
    }

    /**
     * True only when a process named exactly as the package has IMPORTANCE_FOREGROUND; a process
     * whose name adds a ":suffix" does not count.
     */
    public static boolean isAppOnForeground(Context context) {
        try {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningAppProcessInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
        return false;
    }

    /**
     * Blocking download that must run off the main thread; returns null on any failure or when the
     * data does not decode. The connection is disconnected in finally after the bitmap has been
     * decoded.
     */
    public static Bitmap getBitmapFromURL(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            if (imageUrl.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            closeSilently(input);
            return bitmap;
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Unlike getBitmapFromURL, the connection stays open for the returned stream, and the caller
     * must close it; saveToFile does so in generateGif.
     */
    public static InputStream getStreamFromURL(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection;
            if (imageUrl.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setDoInput(true);
            connection.connect();
            return connection.getInputStream();
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
            return null;
        }
    }

    /**
     * Returns true once: the first call flips firstrun to false, so every later call, even in the
     * same run, returns false. If preferences cannot be read, it returns false.
     */
    public static boolean isFirstRun(Context context) {
        boolean returnValue = true;
        SharedPreferences settings;
        boolean firstrun;
        try {
            settings =
                    context.getSharedPreferences("Insider", Context.MODE_PRIVATE);
            firstrun = settings.getBoolean("firstrun", true);
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
            return false;
        }
        if (firstrun) {
            try {
                settings.edit().putBoolean("firstrun", false).apply();
            } catch (Exception ex) {
                Insider.Instance.putLog(ex);
            }
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Truncates toward zero; e.g. 180 dp at density 2.75 gives 495 px.
     */
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int) (metrics.density * dp);
    }

    /**
     * Shows the deep-linked test in-app on the core's current activity after 1 s; the activity is
     * read when the runnable runs, not when it is posted. new Handler() binds to the calling
     * thread's Looper, so this must be called from a thread that has one, such as the main thread.
     */
    public static void checkTestInapp(final InsiderCore core) {
        final Object inappTest = Insider.Instance.getDeepLinkData("inapp_test");
        if (inappTest != null && inappTest.toString().length() > 0) {
            // Show the test in-app after a 1 second delay
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    core.directInapp(inappTest.toString(), core.getCurrentActivity());
                }
            }, 1000);
        }
    }

    /**
     * Routes a received message by its data map, checking in order: a foreground test in-app, a
     * background test content set, then any message whose source is not "Insider" (channel setup
     * on API 26+ when a channel key is present, otherwise handed to another service), and last the
     * SDK's own push, which is built and posted.
     */
    public static void handleNotification(Context context, RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }
        try {
            Insider.Instance.putLog(DebuggingTags.handleNotification.name(),
                    String.valueOf(remoteMessage.getData()), false);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Map<String, String> pushObject = remoteMessage.getData();
            // inapp_test in the background, or test_contents in the foreground, skips its test
            // branch and falls through to the source checks.
            if (pushObject.containsKey("inapp_test") && isAppOnForeground(context)) {
                handleTestInapp(context, pushObject);
            } else if (pushObject.containsKey("test_contents") && !isAppOnForeground(context)) {
                handleTestContentOptimizer(context, pushObject);
            } else if (!pushObject.containsKey("source") || !pushObject.get("source").equals("Insider")) {
                if (pushObject.containsKey("channel") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PushUtils.initChannel(context, null, notificationManager, pushObject.get("channel"));
                } else {
                    handleEuroGCMMessage(context, pushObject);
                }
            } else {
                Insider.Instance.getDeepLinks(pushObject);

                // With Config.pushCollapse every push reuses one fixed id, so the cancel removes
                // the previous notification and the new one takes its place; otherwise the id is
                // the current Unix second, e.g. 1,700,000,000, so pushes in different seconds
                // stack.
                int id = getNotificationID();
                notificationManager.cancel(id);
                Intent notifyIntent = prepareIntent(context, pushObject);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id starts empty; on API 26+ the builder is later passed to
                    // PushUtils.initChannel with the push's channel or the default one.
                    mBuilder = new NotificationCompat.Builder(context, "");
                } else {
                    mBuilder = new NotificationCompat.Builder(context);
                }

               // Deep-link extras must be on the intent before prepareNotificationBuilder wraps it
               // in a PendingIntent, which captures the intent as it is at that moment.
               getImageForPush(pushObject);

                checkForURLDeepLinks(pushObject, notifyIntent);

                int icon_id = InteractiveUtils.getIcon(context);
                prepareNotificationBuilder(context, pushObject,
                        notifyIntent, id, icon_id);

                setLargeIcon(context);
                setPushColor(context);

                // API 26 and later post only to a channel, so a push without one goes to the default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PushUtils.initChannel(context, mBuilder, notificationManager, pushObject.containsKey("channel")
                            ? pushObject.get("channel") : PushUtils.DEFAULT_CHANNEL);
                }

                // Interactive and GIF handling change the built Notification itself, so they run
                // after build() and before notify().
                Notification notification = mBuilder.build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (pushObject.containsKey("insider_int_push")) {
                        generateInteractivePush(context, pushObject, notification, id, notifyIntent, icon_id);
                    }
                }

                // getImageForPush skips GIF URLs and leaves the big-text style in place;
                // generateGif then sets a custom expanded view instead.
                if (pushObject.get("image_url") != null && pushObject.get("image_url").contains(".gif") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    generateGif(context, pushObject, id, notifyIntent, notification, icon_id);
                }
                notificationManager.notify(id, notification);
            }
        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
    }

    /**
     * Stores the test content data and then opens the app's launch activity, so the test contents
     * are seen right away.
     */
    private static void handleTestContentOptimizer(Context context, Map<String, String> pushObject) {
        try {
            Contents.processTestData(context, pushObject.get("test_contents"));
            Intent i = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(i);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * When both keys are present only the internal link is copied.
     */
    private static void checkForURLDeepLinks(Map<String, String> pushObject, Intent notifyIntent) {
        if (pushObject.containsKey("ins_dl_internal")) {
            notifyIntent.putExtra("ins_dl_internal", pushObject.get("ins_dl_internal"));
        } else if (pushObject.containsKey("ins_dl_external")) {
            notifyIntent.putExtra("ins_dl_external", pushObject.get("ins_dl_external"));
        }
    }

    /**
     * Interactive pushes take precedence over GIF pushes for the delete intent. The GIF branch
     * stores the id as notification_id, the same extra name getGifDeletePendingIntent and
     * generateGif use.
     */
    private static void prepareNotificationBuilder(Context context,
                                                   Map<String, String> pushObject,
                                                   Intent notifyIntent,
                                                   int id,
                                                   int icon_id) {
        if (pushObject.containsKey("insider_int_push")) {
            notifyIntent.putExtra("notificationId", id);
            mBuilder.setDeleteIntent(InteractiveUtils
                    .getInteractiveDeletePendingIntent(context, pushObject.get("camp_id")));
        } else if (pushObject.containsKey("image_url") && pushObject.get("image_url").contains(".gif")) {
            notifyIntent.putExtra("notification_id", id);

            mBuilder.setDeleteIntent(getGifDeletePendingIntent(context, "delete_seperate_gif_broadcast", id));
        }
        // The time-based request code keeps a newer push from updating the extras of an earlier
        // push's PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent
                .getActivity(context, (int) System.currentTimeMillis(),
                        notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // DEFAULT_SOUND is left out when the push names a sound, because a default flag overrides
        // the builder's own sound.
        if (pushObject.containsKey("sound")) {
            mBuilder.setSound(PushUtils.getSound(context, pushObject.get("sound")))
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        // setAutoCancel removes the notification when the user taps it.
        mBuilder.setSmallIcon(icon_id)
                .setContentTitle(pushObject.get("title"))
                .setContentText(pushObject.get("message"))
                .setTicker(pushObject.get("message"))
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);
    }

    /**
     * Copies every data entry except from, collapse_key, image_url and buttons into
     * InsiderActivity's intent as string extras, so the activity gets the campaign data when
     * tapped.
     */
    private static Intent prepareIntent(Context context, Map<String,
            String> pushObject) {
        Intent intent = new Intent(context, InsiderActivity.class);

        List<String> keyList = Arrays.asList("from", "collapse_key", "image_url", "buttons");
        for (String key : pushObject.keySet()) {
            Object value = pushObject.get(key);
            if (value != null && key != null && !keyList.contains(key)) {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        return intent;
    }

    private static int getNotificationID() {
        return Config.pushCollapse ? 9873562 : (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /**
     * Downloads a non-GIF image while building the push; when there is no image or the download
     * fails, the message is shown in big-text style instead of big-picture style.
     */
    private static void getImageForPush(Map<String, String> pushObject) {
        Bitmap image_load = null;
        if (pushObject.containsKey("image_url") && pushObject.get("image_url") != null && !pushObject.get("image_url").contains(".gif")) {
            image_load = getBitmapFromURL(pushObject.get("image_url"));
        }

        if (image_load != null) {
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(
                    image_load).setBigContentTitle(pushObject.get("title")).setSummaryText(pushObject.get("message")));
        } else {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushObject.get("message")));
        }
    }

    private static void setPushColor(Context context) {
        int color = PushUtils.getColor(context);
        // 0 means no color is configured, so the platform default is kept.
        if (color != 0) {
            mBuilder.setColor(color);
        }
    }

    private static void setLargeIcon(Context context){
        Bitmap largeIcon = PushUtils.getLargeIcon(context);
        if (largeIcon != null) {
            mBuilder.setLargeIcon(largeIcon);
        }
    }

    /**
     * Saves the campaign's files, then shows the discovery layout for type 2 or the interactive
     * layout for any other type, but only when the payload has at least one map entry. When
     * nothing is shown, a delete broadcast for the campaign is sent.
     */
    private static void generateInteractivePush(Context context,
                                                Map<String, String> pushObject,
                                                Notification notification,
                                                int id,
                                                Intent intent,
                                                int icon_id){
        InteractivePush interactivePush = InteractiveUtils
                .getInteractivePayload(pushObject.get("insider_int_push"));

        InteractiveManager.saveFilesInternally(context, interactivePush,
                pushObject.get("camp_id"));

        boolean show = false;
        if (interactivePush.getMapList().size() > 0) {
            intent.putExtra("interactivePush", interactivePush);

            if (interactivePush.getInteractivePushType() != 2) {
                show = InteractiveManager
                        .pushInteractive(context, notification, intent, icon_id);
            } else {
                // The tap intent carries interactiveType 2 only for discovery pushes, so the tap
                // handler can tell the two layouts apart.
                intent.putExtra("interactiveType", 2);
                show = InteractiveManager
                        .pushDiscovery(context, notification, intent, icon_id);
            }
        }

        if(!show) {
            context.sendBroadcast(InteractiveUtils.deleteIntent(context, pushObject.get("camp_id")));
        }
    }

    private static void generateGif(Context context,
                                    Map<String, String> pushObject,
                                    int id,
                                    Intent intent,
                                    Notification notification,
                                    int icon_id){
        // Blocking download; the stream is closed by saveToFile.
        InputStream inputStream = getStreamFromURL(pushObject.get("image_url"));

        // A file of an earlier push with the same id, as with the fixed collapse id, is removed
        // before the new download is written.
        deleteGifBitmap(context, id);

        saveBitmap(context, inputStream, id);

        Bitmap gifBitmap = getBitmapFromStream(context, id);

        Intent notifyIntentAnimate = new Intent("gif_play_clicked");
        notifyIntentAnimate.setClass(context, GifPlayReceiver.class);

        notifyIntentAnimate.putExtra("notification_id", id);

        notifyIntentAnimate.putExtra("title", pushObject.get("title"));
        notifyIntentAnimate.putExtra("message", pushObject.get("message"));

        // The tap intent's extras are added after the explicit ones and overwrite any with the
        // same key; title and message come from the same data map, so their values match.
        notifyIntentAnimate.putExtras(intent);

        PendingIntent pendingIntentAnimate = PendingIntent
                .getBroadcast(context, (int) System.currentTimeMillis(),
                        notifyIntentAnimate, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set on the built Notification, so it replaces whatever expanded view the builder's style
        // produced; the play button sends gif_play_clicked to GifPlayReceiver.
        notification.bigContentView = getExpandedView(context, gifBitmap, icon_id, pushObject.get("title"), pushObject.get("message"));
        notification.bigContentView.setOnClickPendingIntent(R.id.playGifBt, pendingIntentAnimate);
    }

    /**
     * The expanded view of the SDK's notifications: an image, the small icon, the title and the
     * message.
     */
    public static RemoteViews getExpandedView(Context context, Bitmap image, int iconId, String title, String message) {
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.ins_lay_xcv_expanded);
        expandedView.setImageViewBitmap(R.id.gifIv, image);
        expandedView.setImageViewResource(R.id.notify_icon, iconId);
        expandedView.setTextViewText(R.id.notTitleTv, title);
        expandedView.setTextViewText(R.id.notDescTv, message);
        return expandedView;
    }

    /**
     * Forwards a message that is not the SDK's own to a listener service in the host package,
     * rebuilt as a RECEIVE intent whose extras are the data entries, and starts it wakefully so
     * the device stays awake while the service runs.
     */
    private static void handleEuroGCMMessage(Context context, Map<String, String> pushObject) {
        // OTHER GCM MESSAGES
        try {

            Bundle extras = new Bundle();

            // Iterate through each of the entries in the map
            for (Map.Entry<String, String> entry : pushObject.entrySet()) {
                // Add each key/value pair as extras to the bundle
                String key = entry.getKey();
                String value = entry.getValue();

                extras.putString(key, value);
            }

            Intent i = new Intent();

            i.putExtras(extras);

            i.setAction("com.google.android.c2dm.intent.RECEIVE");

            i.setComponent(
                    new ComponentName(
                            context.getPackageName(),
                            "euromsg.com.euromobileandroid.service.EuroGcmListenerService"));
            GcmReceiver.startWakefulService(context, i);

        } catch (Exception ex) {
            Insider.Instance.putLog(ex);
        }
    }

    /**
     * Broadcasts the test in-app value with Constants.TEST_INAPP as both the action and the extra
     * key, then removes inapp_test from the passed map so code reading the map afterwards no
     * longer sees it.
     */
    private static void handleTestInapp(Context context, Map<String, String> pushObject) {
        Intent broadcastIntent = new Intent(Constants.TEST_INAPP);

        broadcastIntent.putExtra(Constants.TEST_INAPP, pushObject.get("inapp_test"));

        context.sendBroadcast(broadcastIntent);

        pushObject.remove("inapp_test");
    }
}
