/*
 * Runs Insider's session cycle inside the app's own MainApplication under Robolectric. The SDK is
 * started through the RNInsider bridge module, MainActivity is stopped to end a session, and the
 * requests reaching TestServer are checked. The tests cover the session and error log bodies and
 * the offline queue in the InsiderQueue preferences, which is resent at the next start. They also
 * cover AnalyticsLoader holding events until Countly is initialized. Countly and
 * Config.partnerName are static and are reset after each test.
 */
package com.pelteno.insider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.reactlibrary.RNInsiderModule;
import com.vellaren.klikindomaret.MainActivity;
import com.vellaren.klikindomaret.MainApplication;

import java.util.Collections;
import java.util.HashMap;

import ly.count.android.sdk.Countly;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InsiderSessionTest {
    /**
     * The cast holds because the tests run in MainApplication, whose React context carries the
     * bridge module.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Countly.sharedInstance().halt();
        Config.partnerName = "";
    }

    /**
     * Calls init the way JavaScript would, through the module registered as RNInsider.
     */
    private void initThroughTheBridge() {
        ((RNInsiderModule) app.getReactContext().getNativeModule("RNInsider")).init("partner");
    }

    @Test
    public void sessionIsPostedAtStopWithItsErrorLog() throws Exception {
        try (TestServer server = new TestServer()) {
            initThroughTheBridge();
            initThroughTheBridge();
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            Insider.Instance.setUserAttributes(Collections.<String, Object>singletonMap("tier", "gold"));
            Insider.Instance.putLog(new IllegalStateException("session failure"));
            // Waits for Countly's begin_session request before the screen is stopped.
            server.await("/i", "begin_session");
            // Stopping the only screen ends the session and posts it to /session/stop.
            screen.pause().stop();

            JSONObject session = new JSONObject(server.await("/session/stop", "")[2]);
            assertEquals("partner", session.getString("partner_name"));
            JSONObject attributes = session.getJSONObject("attributes");
            // These device fields are filled in by the SDK, beside the attribute set above.
            for (String key : new String[]{"udid", "app_version", "os_version", "device_token", "idfa"}) {
                assertTrue(key, attributes.has(key));
            }
            assertEquals("android", attributes.getString("platform"));
            assertEquals("gold", attributes.getString("tier"));
            // MainActivity's single visit counts once under PUSH_INAPP.
            assertEquals(1, session.getJSONObject("events").getInt(Constants.PUSH_INAPP));
            assertTrue(session.getJSONObject("session").has("session_duration"));
            // The logged failure goes to /error_log, tagged with the partner as app_name.
            assertTrue(server.await("/error_log", "session failure")[2].contains("\"app_name\":\"partner\""));

            // A second session with nothing logged sends no error log, and registering twice
            // counted the screen once.
            screen.restart().pause().stop();
            // Waits for the second session, then allows 300 ms for any stray error log before
            // counting.
            server.waitUntil(() -> server.find("/session/stop", "").size() == 2);
            Thread.sleep(300);
            assertEquals(1, server.find("/error_log", "").size());
        }
    }

    @Test
    public void payloadQueuedOfflineIsResentAtTheNextStart() throws Exception {
        // No TestServer is open yet, so the session posted at stop cannot be delivered.
        initThroughTheBridge();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.pause().stop();
        SharedPreferences queue = app.getSharedPreferences("InsiderQueue", 0);
        TestServer.waitUntil(() -> queue.getAll().size() == 1);
        // The undelivered payload is queued under sessionQueueSize_0 with a timestamp.
        assertTrue(new JSONObject((String) queue.getAll().get("sessionQueueSize_0")).has("timestamp"));

        try (TestServer server = new TestServer()) {
            // Restarting the screen with the server up resends the queued payload and empties the
            // queue.
            screen.restart();
            assertTrue(new JSONObject(server.await("/session/stop", "timestamp")[2]).has("events"));
            assertTrue(queue.getAll().isEmpty());
        }
    }

    @Test
    public void analyticsQueuedBeforeInitReachCountlyAndOffDropsThem() throws Exception {
        Config.partnerName = "partner";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsLoader off = new AnalyticsLoader();
        off.recordEvent("dropped");
        // Init with false turns analytics off: events before and after it are dropped, and Countly
        // stays uninitialized.
        off.init(activity, false);
        off.recordEvent("dropped");
        assertFalse(Countly.sharedInstance().isInitialized());

        try (TestServer server = new TestServer()) {
            AnalyticsLoader loader = new AnalyticsLoader();
            // Events and user data given before init are held, and they reach Countly's /i
            // requests once init runs.
            loader.recordEvent("queued_event");
            loader.setCustomUserData(new HashMap<>(Collections.singletonMap("tier", "gold")));
            loader.init(activity, true);
            loader.onStop();
            loader.saveUserData();
            server.await("/i", "queued_event");
            server.await("/i", "gold");

            // After saving, the loader queues again until its next init.
            Countly.sharedInstance().halt();
            loader.recordEvent("after_save");
            loader.init(activity, true);
            loader.onStop();
            server.await("/i", "after_save");
        }
    }
}
