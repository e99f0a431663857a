package com.pelteno.insider;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.pelteno.insider.config.ContentOptimizerVariableType;
import com.pelteno.insider.config.DebuggingTags;
import com.pelteno.insider.config.InsiderVariableDataType;
import com.pelteno.insider.models.InappLog;
import com.pelteno.insider.models.Sales;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects one session's data for the post payload. The map main holds the live section maps, not
 * copies. Anything put into details, sales, events and the other sections therefore appears in the
 * next payload without touching main again.
 */
public class InsiderModel {
    private Utils mUtils;
    private Map<String, Object> main = new HashMap<>();
    private Map<String, Object> contentVariables = new HashMap<>();
    private Map<String, Object> contentLogs = new HashMap<>();
    private Map<String, Object> details = new HashMap<>();// attributes
    private Map<String, Object> deepLinkData = new HashMap<>();
    private Map<String, Integer> sales = new HashMap<>();
    private JSONArray salesArray = new JSONArray();
    private Map<String, Map<String, Object>> abandonedItemMaps = new HashMap<>();
    private Map<String, Boolean> removedItemMaps = new HashMap<>();
    private Map<String, Integer> events = new HashMap<>();
    private Map<String, String> pushLog = new HashMap<>();
    private Map<String, String> userLocation = new HashMap<>();
    private Map<String, Long> session = new HashMap<>();
    private long createdAt;
    private Map<Integer, Map<String, Integer>> inappLog = new HashMap<>();
    private ArrayList<String> exceptions = new ArrayList<>();

    /**
     * This is constructor of InsiderModel
     *
     * @param utils contains essential Objects
     */
    public InsiderModel(Utils utils) {
        try {
            mUtils = utils;
            // These sections are registered only once, here. clearData empties them in place
            // instead of replacing them, so these references stay valid.
            main.put("attributes", details);
            main.put("sales", sales);
            main.put("events", events);
            main.put("push_log", pushLog);
            main.put("session", session);
            main.put("user_location", userLocation);
            main.put("content_variables", contentVariables);
            main.put("content_logs", contentLogs);
            main.put("partner_name", Config.partnerName);
            // Runs after the sections are registered. If it throws, the exception is recorded and
            // the model keeps whatever device fields were filled before the failure.
            initDetails(mUtils.getContext());
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This method gets fill  custom attribute details object with several user parameters
     *
     * @param context allow access to application-specific resources
     */
    public void initDetails(Context context) {
        try {

            details.put("platform", StaticUtils.getStringById(mUtils.getContext(), "insider_platform"));
            details.put("udid", StaticUtils.getAndroidId(context));
            details.put("carrier", mUtils.getCarrier());
            details.put("model", StaticUtils.getDevice());
            details.put("app_version", mUtils.getAppVersion());
            details.put("os_version", StaticUtils.getOSVersion());
            details.put("screen_width", String.valueOf(mUtils.getDisplayMetrics().widthPixels));
            details.put("screen_height", String.valueOf(mUtils.getDisplayMetrics().heightPixels));
            // Falls back to an empty string so the attribute is always present.
            details.put("device_language", Locale.getDefault() != null && Locale.getDefault().getLanguage() != null ? Locale.getDefault().getLanguage() : "");
            details.put("timezone", TimeZone.getDefault() != null && TimeZone.getDefault().getID() != null ? TimeZone.getDefault().getID() : "");
            details.put("sdk_version", StaticUtils.getStringById(mUtils.getContext(), "insider_sdk_version"));
            details.put("package_name", mUtils.getPackageName());
            // Sent as 1 or 0 rather than as a boolean.
            details.put("push_enabled", mUtils.isNotificationEnabled() ? 1 : 0);
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This method provides contentVariables object fill with necessary parameters
     *
     * @param variableKey      variable key that value will be rendered by
     * @param defaultValue     default value of the variable
     * @param dataClass        variable class type
     * @param insiderVariables variable data type
     */
    public void putContentVariables(String variableKey, Object defaultValue, final ContentOptimizerVariableType dataClass, final InsiderVariableDataType insiderVariables) {
        try {
            Map<String, Object> variableMap = new HashMap<>();
            variableMap.put("variable_name", variableKey);
            variableMap.put("default_value", defaultValue);
            // Ordinals are sent instead of names. Reordering the constants of either enum changes
            // the numbers the server receives.
            variableMap.put("data_type", insiderVariables.ordinal());
            variableMap.put("data_class", dataClass.ordinal());
            // Keyed by variable key, so registering the same key again replaces the earlier entry.
            contentVariables.put(variableKey, StaticUtils.mapToJson(variableMap));
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This method is used for adding variable values to contentLogs map
     *
     * @param variableName variable key that value will be rendered by
     * @param campID       the id of the campaign
     * @param variantID    the variant id of campaign
     */
    public void putContentLogs(String variableName, int campID, int variantID) {
        try {
            putLog(DebuggingTags.putContentLogs.name(), "variableName: " + variableName + "campID: " + campID + "variantID: " + variantID, false);
            Map<String, Object> logContentList = new HashMap<>();
            logContentList.put("content_id", campID);
            logContentList.put("variant_id", variantID);
            // A later log for the same variable overwrites this campaign and variant.
            contentLogs.put(variableName, StaticUtils.mapToJson(logContentList));
            putLog(DebuggingTags.putContentLogs.name(), "contentLog: " + logContentList, false);
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This method renders gdpr consent status to a JSON object
     *
     * @param currentContext for necessary app layer preferences
     * @param gdprConsent    information wheher the user has accepted GDPR polices
     */
    public JSONObject generateGDPRJSON(Context currentContext, boolean gdprConsent) {
        // Returned empty if building the map fails.
        JSONObject payloadGDPR = new JSONObject();
        Map<String, Object> payloadGDPRMap = new HashMap<>();
        Map<String, Object> targetMap = new HashMap<>();
        try {
            payloadGDPRMap.put("partner_name", Config.partnerName);
            targetMap.put("udid", StaticUtils.getAndroidId(currentContext));
            payloadGDPRMap.put("target", StaticUtils.mapToJson(targetMap));
            payloadGDPRMap.put("gdpr_consent", gdprConsent);
            payloadGDPR = StaticUtils.mapToJson(payloadGDPRMap);

        } catch (Exception exception) {
            this.putLog(exception);
        }
        return payloadGDPR;
    }

    /**
     * This method is used to clear several data that was added previously
     */
    public void clearData() {
        try {
            sales.clear();
            // Replaced rather than cleared. getPostPayload puts the current array into main on
            // every call, so the new instance is picked up.
            salesArray = new JSONArray();
            events.clear();
            // This also drops the device fields set by initDetails. They stay out of the payload
            // until initDetails or putDetails fills them again.
            details.clear();
            session.clear();
            pushLog.clear();
            inappLog.clear();
            deepLinkData.clear();
            // Resets inapp_logs to an empty map, overwriting any array set by setInAppLogData.
            main.put("inapp_logs", inappLog);
            main.remove("lead_logs");
            main.remove("interactive_log");
            // contentVariables, contentLogs and userLocation are left as they are.
            cartCleared();
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This method is used for getting added location size
     *
     * @return userLocation count
     */
    public int getLocationSize() {
        // putLocation always writes all four keys and nothing here removes them, so this is 0 or
        // 4.
        int size = 0;
        try {
            if (userLocation != null)
                size = userLocation.size();
        } catch (Exception e) {
            this.putLog(e);
        }
        return size;
    }

    /**
     * This method is used for getting context
     *
     * @return context mUtils
     */
    public Context getContext() {
        return mUtils.getContext();
    }

    /**
     * This method adds a product to the abandoned items unless it is already there
     *
     * @param title    shows product name
     * @param price    specifies price of the product
     * @param currency type of the currency
     * @param pictures link of the picture of the product
     */
    public void putAbandonedItem(String title, float price, String currency, String pictures) {
        try {
            // Items are keyed by title. Adding an existing title again keeps the first price,
            // currency and image.
            if (!abandonedItemMaps.containsKey(title)) {
                Map<String, Object> item_maps = new HashMap<>();
                item_maps.put("title", title);
                item_maps.put("price", price);
                item_maps.put("currency", currency);
                item_maps.put("image_url", pictures);
                abandonedItemMaps.put(title, item_maps);
            }
            // Re-adding an item cancels a pending removal for the same title.
            removedItemMaps.remove(title);
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This method removes an abandoned item, or marks it as removed if it was not added
     *
     * @param title acts like a description of product
     */
    public void removeAbandonedItem(String title) {
        try {
            if (abandonedItemMaps.containsKey(title)) {
                abandonedItemMaps.remove(title);
            } else {
                // A title removed without having been added is remembered, so the server still
                // learns of the removal through removed_items.
                removedItemMaps.put(title, true);
            }
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This is the method that provides the storage of abandoned items
     */
    private void setAbandonedItems() {
        try {
            if (!abandonedItemMaps.isEmpty()) {
                // values() and keySet() are live views. Once stored, they follow later changes to
                // both maps until cartCleared drops them.
                main.put("abandoned_items", abandonedItemMaps.values());
            }
            if (!removedItemMaps.isEmpty()) {
                main.put("removed_items", removedItemMaps.keySet());
            }
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This is the method that used to clear the carts details
     */
    public void cartCleared() {
        try {
            abandonedItemMaps.clear();
            removedItemMaps.clear();
            main.remove("abandoned_items");
            main.remove("removed_items");
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This method is used for setting the user location
     *
     * @param latitude  specifies latitude of location
     * @param longitude specifies longitude of location
     * @param city      name of the city where located
     * @param country   name of the country where located
     */
    public void putLocation(String latitude, String longitude, String city, String country) {
        try {
            userLocation.put("latitude", latitude);
            userLocation.put("longitude", longitude);
            userLocation.put("city", city);
            userLocation.put("country", country);
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This method is used for getting added latitude
     *
     * @return userLocation added latitude
     */
    public String getLatitude() {
        String latitude = "";
        try {
            // Returns an empty string until putLocation runs.
            if (userLocation != null && userLocation.containsKey("latitude"))
                latitude = userLocation.get("latitude");
        } catch (Exception e) {
            this.putLog(e);
        }
        return latitude;
    }

    /**
     * This method gets the longitude information
     *
     * @return userlocation longitude
     */
    public String getLongitude() {
        String longitude = "";
        try {
            if (userLocation != null && userLocation.containsKey("longitude"))
                longitude = userLocation.get("longitude");
        } catch (Exception e) {
            this.putLog(e);
        }
        return longitude;
    }

    /**
     * This method gets the deepLink data that was stored previously
     *
     * @param dataKey the key of data that was added
     * @return the object
     */
    public Object getDeepLink(String dataKey) {
        Object obj = null;
        try {
            if (deepLinkData != null && deepLinkData.size() > 0) {
                // Each value is handed out once, because reading it removes it. Returns null when
                // the key is missing.
                obj = deepLinkData.get(dataKey);
                deepLinkData.remove(dataKey);
            }
        } catch (Exception e) {
            this.putLog(e);
        }
        return obj;
    }

    /**
     * This method is used for setting creation date
     *
     * @param createdAt session start time
     */
    public void setCreatedAt(long createdAt) {
        // sessionStop compares this with SystemClock.elapsedRealtime(), so it must come from the
        // same clock.
        this.createdAt = createdAt;
    }

    /**
     * This method is used for storing the sold units of a product
     *
     * @param productName name of the product that was puchased
     * @param units       count of the product
     */
    public void putSales(String productName, int units) {
        // Overwrites the units for an existing product name instead of adding to them.
        sales.put(productName, units);
    }

    public void addSales(Sales sale) {
        // Appends, so the same sale added twice is sent twice.
        salesArray.put(sale.getSalesJsonObject());
    }

    /**
     * This map provides the addition of the values to a map
     *
     * @param key         used for adding details of user attributes
     * @param recordValue attribute value
     */
    public void putDetails(String key, Object recordValue) {
        details.put(key, recordValue);
    }

    /**
     * This method adds event information to an array
     *
     * @param event takes event name as a parameter to store an event
     */
    public void putEvent(String event) {
        try {
            // The first occurrence stores 1 and later ones increment. For example, three calls for
            // "login" give 3.
            Integer count = events.get(event);
            if (count == null)
                events.put(event, 1);
            else
                events.put(event, count + 1);
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This method is used for getting event count
     *
     * @param eventName requested event name
     * @return event count
     */
    public int getEventCount(String eventName) {
        // Unseen event names report 0.
        int eventCount = 0;
        try {
            if (events.containsKey(eventName)) {
                eventCount = events.get(eventName);
            }
        } catch (Exception e) {
            this.putLog(e);
        }
        return eventCount;
    }

    /**
     * Add push_log data in to the put
     *
     * @param pushTitle   push title
     * @param message     push message
     */
    public void putPushLog(String pushTitle, String message) {
        pushLog.put(pushTitle, message);
    }

    /**
     * This method stores the interactive push log built from the intent extras
     *
     * @param intent intent carrying the interactive push extras
     * @param value  names of the extras to add to the log
     */
    public void putInteractiveLog(Intent intent, String... value) {
        try {
            String interactiveName = "";
            // Only one interactive type is recorded, checked in the order carousel, slider,
            // discovery.
            if (intent.hasExtra("carousel"))
                interactiveName = "carousel";
            else if (intent.hasExtra("slider"))
                interactiveName = "slider";
            else if (intent.hasExtra("discovery"))
                interactiveName = "discovery";

            final JSONObject interactiveJson = new JSONObject();
            // Every named extra and the interactive id must be decimal integer strings. A missing
            // or non-numeric one throws and is logged, and the previous interactive_log stays in
            // main.
            for (String s : value)
                interactiveJson.put(s, Integer.parseInt(intent.getStringExtra(s)));
            interactiveJson.put("interactive_id", Integer.parseInt(intent.getStringExtra(interactiveName)));
            // Replaces any earlier interactive log; clearData removes it.
            main.put("interactive_log", interactiveJson);
        } catch (Exception e) {
            this.putLog(e);
        }
    }

    /**
     * This method is used for storing the deeplinking information
     *
     * @param key   used for storing the key value
     * @param value value of the attribute
     */
    public void putDeepLinkingData(String key, Object value) {
        deepLinkData.put(key, value);
    }

    /**
     * This method stores session duration and device token
     */
    public void sessionStop() {
        try {
            // The duration runs from createdAt to now on the elapsed-realtime clock.
            long sessionDuration = StaticUtils.getSessionDuration(createdAt, SystemClock.elapsedRealtime());
            session.put("session_duration", sessionDuration);
            // Read from shared preferences at stop time, so a token saved during the session is
            // included.
            details.put("device_token", mUtils.getToken());
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This method builds the payload that is posted to the server
     *
     * @return custom object
     */
    public JSONObject getPostPayload() {
        JSONObject data = new JSONObject();
        try {
            // Put on every build because clearData swaps salesArray for a new instance.
            main.put("purchased_items", salesArray);
            setAbandonedItems();

            data = StaticUtils.mapToJson(main);
        } catch (Exception exception) {
            this.putLog(exception);
        }
        return data;
    }

    /**
     * This method builds the payload used to register the device token
     * for push notifications
     *
     * @param token       device token
     * @param partner     the specific name of organization
     * @param androidUUID android specific id
     */
    public JSONObject getDeviceTokenPayload(String token, String partner, String androidUUID) {
        JSONObject deviceTokenJson = new JSONObject();
        try {
            deviceTokenJson.put("device_token", token);
            deviceTokenJson.put("partner_name", partner);
            deviceTokenJson.put("udid", androidUUID);
        } catch (Exception e) {
            this.putLog(e);
        }
        return deviceTokenJson;
    }

    /**
     * This method stores the apps string in the attributes; empty strings are ignored
     *
     * @param apps apps information as string
     */
    public void putApps(String apps) {
        try {
            // Null input throws here and is only logged. An empty string keeps any earlier apps
            // value.
            if (apps.length() == 0) return;
            details.put("apps", apps);
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This method is used for getting the exception payload and clears stored exceptions
     *
     * @param context allow access to application-specific resources
     * @return exception json object
     */
    public JSONObject getExceptionPayload(Context context) {
        JSONObject exceptionJson = new JSONObject();
        try {
            // With no stored exceptions the result is empty, which postStopData treats as nothing
            // to send.
            if (exceptions.size() > 0) {
                exceptionJson.put("udid", StaticUtils.getAndroidId(context));
                // The list's toString joins the stack traces. For example, two traces become
                // "[trace1, trace2]".
                exceptionJson.put("error", exceptions.toString());
                exceptionJson.put("sdk_version", StaticUtils.getStringById(context, "insider_sdk_version"));
                exceptionJson.put("platform", "Android");
                exceptionJson.put("app_name", Config.partnerName);
            }
            // Cleared even when the payload could not be built, so each trace is reported at most
            // once.
            exceptions.clear();
        } catch (Exception exception) {
            this.putLog(exception);
        }
        return exceptionJson;
    }

    /**
     * This method holds the statistical inapp and lead log data
     *
     * @param inappLogs to keep track the performance of the inApp object
     */
    public void setInAppLogData(InappLog inappLogs) {
        try {
            // Empty arrays leave any earlier inapp_logs or lead_logs entry in place.
            if (inappLogs.getInappLogArray().length() > 0)
                main.put("inapp_logs", inappLogs.getInappLogArray());
            if (inappLogs.getLeadLogArray().length() > 0)
                main.put("lead_logs", inappLogs.getLeadLogArray());
        } catch (Exception exception) {
            this.putLog(exception);
        }
    }

    /**
     * This method is used for putting string exception
     *
     * @param exception holds the single exception
     */
    public synchronized void putLog(Exception exception) {
        try {
            // At most ten traces are kept between payloads. Once the list is full, new exceptions
            // are dropped and the line below logs the last stored trace again.
            if (exceptions.size() < 10) {
                StringWriter errors = new StringWriter();
                exception.printStackTrace(new PrintWriter(errors));
                exceptions.add(errors.toString());
            }
            putLog(DebuggingTags.exception.name(), exceptions.get(exceptions.size() - 1), true);
        } catch (Exception ex) {
            this.putLog(ex);
        }
    }

    /**
     * This method is used for putting logs data depending on Log tag
     *
     * @param TAG   get specific tag
     * @param error get error
     * @param isErr information whether the error has cought
     */
    public void putLog(String TAG, String error, Boolean isErr) {
        // Console output appears only on test devices. Exceptions are still collected regardless.
        if (!Config.isTestDevice) return;
        // A null message becomes a single space so the Log call gets a non-null string.
        if (error == null)
            error = " ";
        // isErr is unboxed here, so it must not be null.
        if (isErr)
            Log.e("[INSIDER][" + TAG + "]", error);
        else
            Log.i("[INSIDER][" + TAG + "]", error);
    }
}
