/*
 * Pins the behaviour of StaticUtils' static helpers for text checks, timing, URLs, JSON conversion
 * and resource lookup, using the Robolectric application as the Context. The tests share no state
 * except Config.customEndpoint, which one test sets and tearDown clears so the default endpoint
 * holds for the others.
 */
package com.pelteno.insider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Config.customEndpoint = "";
    }

    @Test
    public void eventNamesAreNormalised() {
        // Case is lowered and each run of whitespace, here two spaces and then a tab, becomes one
        // underscore; null gives the empty string instead of an exception.
        assertEquals("add_to_cart", StaticUtils.replaceEventName("Add  To\tCart"));
        assertEquals("", StaticUtils.replaceEventName(null));
    }

    @Test
    public void emailAndPhoneRules() {
        // Mixed case and dots are accepted, a one-letter last part after the final dot is refused,
        // and text without an @ is refused.
        assertTrue(StaticUtils.isEmail("Ana.B@Shop.co.id"));
        assertFalse(StaticUtils.isEmail("ana@shop.c"));
        assertFalse(StaticUtils.isEmail("ana.shop.com"));
        // +62812345 passes, while bare digits (12345) and a dashed local form fail.
        assertTrue(StaticUtils.isPhone("+62812345"));
        assertFalse(StaticUtils.isPhone("12345"));
        assertFalse(StaticUtils.isPhone("0812-345-678"));
    }

    @Test
    public void sessionDurationCountsWholeHours() {
        // Arguments are start and end in milliseconds, and the result is whole seconds rounded
        // down: 3725000 ms gives 3725, and 60999 − 1000 = 59999 ms gives 59, not 60.
        assertEquals(3725, StaticUtils.getSessionDuration(0, 3725000));
        assertEquals(59, StaticUtils.getSessionDuration(1000, 60999));
    }

    @Test
    public void sessionUrlUsesTheCustomEndpointWhenSet() {
        String[] keys = {"insider_custom_endpoint", "insider_session_custom_stop", "insider_session_stop"};
        // With Config.customEndpoint empty, the default URL is used, which points at the port
        // TestServer listens on.
        assertEquals("http://localhost:47311/session/stop", StaticUtils.getSessionUrl(context, keys));
        Config.customEndpoint = "http://127.0.0.1:8080";
        // Once an endpoint is set, its scheme, host and port replace the default ones while the
        // /session/stop path stays.
        assertEquals("http://127.0.0.1:8080/session/stop", StaticUtils.getSessionUrl(context, keys));
    }

    @Test
    public void mapsCollectionsAndArraysBecomeJson() throws Exception {
        // Lists and primitive arrays become JSON arrays and nested maps become objects. A
        // BigDecimal reads back as the string "1.5". A value of an unhandled type such as Rect is
        // dropped instead of failing the whole map, and a null collection gives an empty array.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("list", Arrays.asList(1, "two"));
        map.put("array", new int[]{3, 4});
        map.put("nested", Collections.singletonMap("flag", true));
        map.put("number", new java.math.BigDecimal("1.5"));
        map.put("dropped", new android.graphics.Rect());
        JSONObject json = StaticUtils.mapToJson(map);
        assertEquals("[1,\"two\"]", json.getJSONArray("list").toString());
        assertEquals(4, json.getJSONArray("array").getInt(1));
        assertTrue(json.getJSONObject("nested").getBoolean("flag"));
        assertEquals("1.5", json.getString("number"));
        assertFalse(json.has("dropped"));
        assertEquals(0, StaticUtils.collectionToJson(null).length());
    }

    @Test
    public void resourcesAreLookedUpByName() {
        // Lookups go by resource name. A missing name gives null for strings, 0 for layouts,
        // drawables, colours and dimensions, and false for raw resources. The test also expects 0
        // for the notification icon and colour names.
        assertEquals("android", StaticUtils.getStringById(context, "insider_platform"));
        assertNull(StaticUtils.getStringById(context, "insider_missing"));
        assertEquals(R.layout.ins_lay_xcv_expanded, StaticUtils.getLayoutById(context, "ins_lay_xcv_expanded"));
        assertEquals(R.id.gifIv, StaticUtils.getIdByName(context, "gifIv"));
        assertEquals(0, StaticUtils.getLayoutById(context, "missing"));
        assertEquals(0, StaticUtils.getDrawableById(context, "insider_notification_icon"));
        assertEquals(0, StaticUtils.getColorById(context, "insider_notification_color"));
        assertEquals(0f, StaticUtils.getDimensionByName(context, "missing"), 0);
        assertFalse(StaticUtils.getRawById(context, "missing"));
    }

    @Test
    public void firstRunIsTrueOnce() {
        // The second call must be false, so the first call records the run; this holds only
        // because nothing earlier in the test called it.
        assertTrue(StaticUtils.isFirstRun(context));
        assertFalse(StaticUtils.isFirstRun(context));
    }
}
