package com.pelteno.insider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RequestUtils requestUtils = new RequestUtils(context);

    @After
    public void tearDown() {
        Config.partnerName = "";
    }

    @Test
    public void gdprConsentIsPostedOrSavedWhenTheServerCannotBeReached() throws Exception {
        SharedPreferences preferences = context.getSharedPreferences("Insider", 0);
        requestUtils.postGDPRData(new JSONObject().put("gdpr_consent", false));
        TestServer.waitUntil(() -> preferences.contains("saved_gdpr_consent"));
        assertEquals("{\"gdpr_consent\":false}", preferences.getString("saved_gdpr_consent", ""));

        try (TestServer server = new TestServer()) {
            requestUtils.postGDPRData(new JSONObject().put("gdpr_consent", true));
            assertEquals("POST", server.await("/gdpr/set", "\"gdpr_consent\":true")[0]);
        }
    }

    @Test
    public void deviceTokenIsPosted() throws Exception {
        try (TestServer server = new TestServer()) {
            requestUtils.postDeviceToken(new JSONObject().put("device_token", "token-1"));
            server.await("/device_token", "token-1");
        }
    }

    @Test
    public void recommendationIsFetchedByGetAndOnlyAnArrayReachesTheCallback() throws Exception {
        Config.partnerName = "partner";
        final List<JSONArray> received = new CopyOnWriteArrayList<>();
        RequestUtils.Recommendation callback = new RequestUtils.Recommendation() {
            @Override
            public void loadRecommendationData(JSONArray data) {
                received.add(data);
            }
        };
        try (TestServer server = new TestServer()) {
            server.answer("/predictive/p1", "[{\"id\":\"p2\"}]");
            requestUtils.getRecommendationData("p1", callback);
            TestServer.waitUntil(() -> received.size() == 1);
            assertEquals("p2", received.get(0).getJSONObject(0).getString("id"));
            assertEquals("GET", server.await("/predictive/p1?partner_name=partner", "")[0]);

            server.answer("/predictive/p3", "{\"id\":\"p4\"}");
            requestUtils.getRecommendationData("p3", callback);
            server.await("/predictive/p3", "");
            Thread.sleep(300);
            assertEquals(1, received.size());
        }
    }
}
