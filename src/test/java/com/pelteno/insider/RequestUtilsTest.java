/*
 * Drives the SDK's request layer against a local TestServer under Robolectric. setUp initialises
 * the Insider singleton with the partner name "partner" and takes its model and RequestUtils. Each
 * test builds a JSON payload with the model, sends or fetches it through RequestUtils, then reads
 * back what the server recorded. Requests finish off the test thread, so assertions wait through
 * TestServer.await or waitUntil, which also drain the main looper. tearDown halts Countly and
 * clears Config.partnerName because both are static and would otherwise carry into the next test.
 */
package com.pelteno.insider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import com.vellaren.klikindomaret.MainActivity;
import com.vellaren.klikindomaret.MainApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import ly.count.android.sdk.Countly;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private InsiderModel model;
    private RequestUtils requestUtils;

    @Before
    public void setUp() {
        // init must run before getInsiderCore, since the model and RequestUtils are read from the
        // core it sets up; "partner" is the name later checked in bodies and query strings.
        Insider.Instance.init(app, "partner");
        model = Insider.Instance.getInsiderCore().getInsiderModel();
        requestUtils = Insider.Instance.getInsiderCore().getRequestUtils();
    }

    @After
    public void tearDown() {
        Countly.sharedInstance().halt();
        Config.partnerName = "";
    }

    @Test
    public void cartItemAndConsentReachTheServerThroughTheRunningSession() throws Exception {
        // The server must be listening before anything is sent, and closing it through
        // try-with-resources frees its fixed port for the next test.
        try (TestServer server = new TestServer()) {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            model.putAbandonedItem("shoe", 10f, "IDR", "shoe.png");
            requestUtils.postGDPRData(model.generateGDPRJSON(app, true));
            // Index 0 of a recorded request is the HTTP method; await matches the body text, so
            // this also checks that consent was written as the JSON boolean true.
            assertEquals("POST", server.await("/gdpr/set", "\"gdpr_consent\":true")[0]);
            // Pausing and stopping the screen ends the session, and the test expects the cart item
            // added earlier to appear in the /session/stop body (index 2) as the first
            // abandoned_items entry.
            screen.pause().stop();
            JSONObject session = new JSONObject(server.await("/session/stop", "shoe")[2]);
            assertEquals("IDR", session.getJSONArray("abandoned_items").getJSONObject(0).getString("currency"));
        }
    }

    @Test
    public void consentThatCouldNotBeSentIsResentAtTheNextSessionStart() throws Exception {
        SharedPreferences preferences = app.getSharedPreferences("Insider", 0);
        // No server is listening yet, so this post fails and the payload is expected to be kept
        // under saved_gdpr_consent in the "Insider" preferences.
        requestUtils.postGDPRData(model.generateGDPRJSON(app, false));
        TestServer.waitUntil(() -> preferences.contains("saved_gdpr_consent"));

        try (TestServer server = new TestServer()) {
            // Starting a session must resend the saved consent and remove the key.
            Robolectric.buildActivity(MainActivity.class).setup();
            JSONObject consent = new JSONObject(server.await("/gdpr/set", "\"gdpr_consent\":false")[2]);
            assertEquals("partner", consent.getString("partner_name"));
            assertFalse(preferences.contains("saved_gdpr_consent"));
            // The pause gives a duplicate resend time to arrive; exactly one /gdpr/set request
            // must be recorded.
            Thread.sleep(300);
            assertEquals(1, server.find("/gdpr/set", "").size());
        }
    }

    @Test
    public void deviceTokenIsPosted() throws Exception {
        try (TestServer server = new TestServer()) {
            // Only checks that some /device_token request carries the token text.
            requestUtils.postDeviceToken(model.getDeviceTokenPayload("token-1", "partner", "device"));
            server.await("/device_token", "token-1");
        }
    }

    @Test
    public void recommendationIsFetchedByGetAndOnlyAnArrayReachesTheCallback() throws Exception {
        final List<JSONArray> received = new CopyOnWriteArrayList<>();
        RequestUtils.Recommendation callback = new RequestUtils.Recommendation() {
            @Override
            public void loadRecommendationData(JSONArray data) {
                received.add(data);
            }
        };
        try (TestServer server = new TestServer()) {
            // The server replies with this array for the path; the GET below must also carry
            // partner_name=partner, which is part of the recorded path-and-query string.
            server.answer("/predictive/p1", "[{\"id\":\"p2\"}]");
            requestUtils.getRecommendationData("p1", callback);
            TestServer.waitUntil(() -> received.size() == 1);
            assertEquals("p2", received.get(0).getJSONObject(0).getString("id"));
            assertEquals("GET", server.await("/predictive/p1?partner_name=partner", "")[0]);

            // A JSON object instead of an array must not reach the callback: after the request is
            // seen and a short pause, the list still holds only the first result.
            server.answer("/predictive/p3", "{\"id\":\"p4\"}");
            requestUtils.getRecommendationData("p3", callback);
            server.await("/predictive/p3", "");
            Thread.sleep(300);
            assertEquals(1, received.size());
        }
    }
}
