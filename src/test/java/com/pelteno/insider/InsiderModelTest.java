/*
 * Checks InsiderModel through the JSON built by getPostPayload and its other payload methods. The
 * tests cover event counts, the cart and sales lists, what clearData keeps, one-shot deep links,
 * the cap on stored exceptions, interactive logs, and the GDPR and device token bodies. Each test
 * gets a fresh model from a new test instance. Config.partnerName is static, so it is reset after
 * every test.
 */
package com.pelteno.insider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.pelteno.insider.config.ContentOptimizerVariableType;
import com.pelteno.insider.config.InsiderVariableDataType;
import com.pelteno.insider.models.InappLog;
import com.pelteno.insider.models.Sales;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsiderModelTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final InsiderModel model = new InsiderModel(new Utils(context));

    @After
    public void tearDown() {
        // Two tests set a partner name, and this stops it from carrying into the next test.
        Config.partnerName = "";
    }

    @Test
    public void eventsAreCounted() throws Exception {
        model.putEvent("login");
        model.putEvent("login");
        assertEquals(2, model.getEventCount("login"));
        // An event that was never put reads as 0 rather than failing.
        assertEquals(0, model.getEventCount("logout"));
        // The payload carries the same counts under events, keyed by event name.
        assertEquals(2, model.getPostPayload().getJSONObject("events").getInt("login"));
    }

    @Test
    public void cartKeepsTheFirstItemAndRemembersRemovalsOfItemsNeverAdded() throws Exception {
        model.putAbandonedItem("shoe", 10f, "IDR", "shoe.png");
        // A second put with the same title is ignored, so the payload keeps the first price of 10,
        // not 99.
        model.putAbandonedItem("shoe", 99f, "IDR", "other.png");
        model.putAbandonedItem("hat", 5f, "IDR", "hat.png");
        // hat was added earlier, so removing it only drops it from the cart. sock was never added,
        // so its removal is recorded in removed_items.
        model.removeAbandonedItem("hat");
        model.removeAbandonedItem("sock");
        JSONObject payload = model.getPostPayload();
        assertEquals(1, payload.getJSONArray("abandoned_items").length());
        assertEquals(10.0, payload.getJSONArray("abandoned_items").getJSONObject(0).getDouble("price"), 0);
        assertEquals("sock", payload.getJSONArray("removed_items").getString(0));

        // Adding a removed item again cancels its removal; clearing the cart drops both lists.
        model.putAbandonedItem("sock", 1f, "IDR", "sock.png");
        // An empty list here also shows that removing the added hat left no entry in
        // removed_items.
        assertEquals(0, model.getPostPayload().getJSONArray("removed_items").length());
        model.cartCleared();
        assertFalse(model.getPostPayload().has("abandoned_items"));
    }

    @Test
    public void purchasedItemsAreSent() throws Exception {
        // The Sales fields come out as title and currency in the first purchased_items entry.
        model.addSales(new Sales("shoe", 10f, "IDR", "shoe.png"));
        JSONObject item = model.getPostPayload().getJSONArray("purchased_items").getJSONObject(0);
        assertEquals("shoe", item.getString("title"));
        assertEquals("IDR", item.getString("currency"));
    }

    @Test
    public void clearDataKeepsContentAndLocationOnly() throws Exception {
        model.putContentVariables("banner", "blue", ContentOptimizerVariableType.STRING, InsiderVariableDataType.BOOLEAN);
        // The third argument is reported as variant_id, 4 here.
        model.putContentLogs("banner", 3, 4);
        model.putLocation("1.5", "2.5", "Jakarta", "Indonesia");
        model.putEvent("login");
        model.putDeepLinkingData("key", "value");
        model.addSales(new Sales("shoe", 10f, "IDR", "shoe.png"));
        model.setInAppLogData(new InappLog(new JSONArray().put(1), new JSONArray().put(2)));
        model.clearData();

        JSONObject payload = model.getPostPayload();
        JSONObject variable = payload.getJSONObject("content_variables").getJSONObject("banner");
        // The data type is stored as its enum ordinal, not its name.
        assertEquals(InsiderVariableDataType.BOOLEAN.ordinal(), variable.getInt("data_type"));
        assertEquals(4, payload.getJSONObject("content_logs").getJSONObject("banner").getInt("variant_id"));
        assertEquals("2.5", model.getLongitude());
        // Cleared maps and lists stay in the payload as empty values, while lead_logs disappears
        // altogether.
        assertEquals(0, payload.getJSONObject("events").length());
        assertEquals(0, payload.getJSONObject("attributes").length());
        assertEquals(0, payload.getJSONArray("purchased_items").length());
        assertFalse(payload.has("lead_logs"));
        assertNull(model.getDeepLink("key"));
    }

    @Test
    public void deepLinkValueIsHandedOutOnce() {
        model.putDeepLinkingData("campaign", "summer");
        assertEquals("summer", model.getDeepLink("campaign"));
        // Reading a deep link removes it, so a second read returns null.
        assertNull(model.getDeepLink("campaign"));
    }

    @Test
    public void atMostTenExceptionsAreKeptAndTheyAreSentOnce() throws Exception {
        Config.partnerName = "partner";
        for (int i = 0; i < 12; i++) {
            // Twelve failures are logged, numbered 0 to 11.
            model.putLog(new IllegalStateException("failure " + i));
        }
        String error = model.getExceptionPayload(context).getString("error");
        // Only the first ten are kept: failure 9 is there, and failure 10 onward is dropped.
        assertTrue(error.contains("failure 9"));
        assertFalse(error.contains("failure 10"));
        // Building the payload empties the stored logs, so the next call returns an empty object.
        assertEquals(0, model.getExceptionPayload(context).length());
    }

    @Test
    public void interactiveLogComesFromNumericExtrasAndABadOneKeepsTheEarlierLog() throws Exception {
        model.putInteractiveLog(new Intent().putExtra("slider", "7").putExtra("camp_id", "12"), "camp_id");
        // A camp_id of x is not a number, so this second log is discarded and the first stays
        // whole.
        model.putInteractiveLog(new Intent().putExtra("slider", "8").putExtra("camp_id", "x"), "camp_id");
        JSONObject log = model.getPostPayload().getJSONObject("interactive_log");
        // interactive_id comes from the slider extra and camp_id from the extra named by the
        // second argument, both parsed to ints.
        assertEquals(7, log.getInt("interactive_id"));
        assertEquals(12, log.getInt("camp_id"));
    }

    @Test
    public void gdprAndDeviceTokenPayloads() throws Exception {
        Config.partnerName = "partner";
        JSONObject gdpr = model.generateGDPRJSON(context, true);
        assertEquals("partner", gdpr.getString("partner_name"));
        assertTrue(gdpr.getBoolean("gdpr_consent"));
        assertTrue(gdpr.getJSONObject("target").has("udid"));

        // The first argument lands in device_token and the third in udid.
        JSONObject token = model.getDeviceTokenPayload("token", "partner", "device");
        assertEquals("token", token.getString("device_token"));
        assertEquals("device", token.getString("udid"));
    }
}
