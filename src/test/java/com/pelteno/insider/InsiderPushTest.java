/*
 * Feeds data messages to StaticUtils.handleNotification under Robolectric and checks what follows.
 * This covers notifications with text, picture, sound, channel and deep links, the hand-off of
 * foreign pushes, and GIF and interactive pushes with their saved files. It also covers taps
 * through InsiderActivity, test in-apps, test contents, and ProofUtils requests. TestServer
 * answers picture and API requests, and posted notifications are read back through the
 * notification manager shadow. Static Config fields and the Countly singleton are shared by all
 * tests and are restored in tearDown.
 */
package com.pelteno.insider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelteno.insider.pushes.PushUtils;
import com.pelteno.insider.utils.ProofUtils;
import com.vellaren.klikindomaret.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ly.count.android.sdk.Countly;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class InsiderPushTest {
    /**
     * Bytes served for the GIF push. Only their count is compared with the saved file.
     */
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP8AAAAAACH5BAAAAAAALAAAAAABAAEAAAICRAEAOw==");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records every notification posted during a test so it can be read back by id or position.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @After
    public void tearDown() {
        // Countly is halted and the Config fields are restored so that one test's init, collapse
        // or screen settings do not reach the next.
        Countly.sharedInstance().halt();
        Config.partnerName = "";
        Config.pushCollapse = false;
        Config.landingActivity = null;
        Config.splashActivity = null;
    }

    /**
     * Entries are read as key and value pairs on top of source=Insider: push("title", "Sale")
     * gives {source=Insider, title=Sale}. An odd count fails with an index error on the last key.
     */
    private static Map<String, String> push(String... entries) {
        Map<String, String> push = new HashMap<>();
        push.put("source", "Insider");
        for (int i = 0; i < entries.length; i += 2) {
            push.put(entries[i], entries[i + 1]);
        }
        return push;
    }

    private void handle(Map<String, String> push) {
        // Delivers the map as the data of an incoming FCM message.
        StaticUtils.handleNotification(app, new RemoteMessage(push));
    }

    private void setForeground(boolean foreground) {
        // The shadow reports this list as the running processes. One foreground process for this
        // package means the app is in front, and an empty list means it is in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(foreground ? List.of(process) : List.of());
    }

    /** The device's notification sounds, as the media store lists them. */
    public static class RingtoneProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "uri", "title_key"});
            cursor.addRow(new Object[]{5, "Chime", "content://media/internal/audio/media", "chime"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void insiderPushShowsItsTextPictureSoundChannelAndDeepLink() throws Exception {
        Robolectric.setupContentProvider(RingtoneProvider.class, "media");
        try (TestServer server = new TestServer()) {
            // The picture push downloads this resource image from the server by its path.
            server.answers.put("/picture.png", Files.readAllBytes(Paths.get("src/main/res/drawable/splash_screen.png")));
            handle(push("title", "Sale", "message", "Half price today"));
            // Collapse is still off, so the plain push is the first notification.
            Notification plain = notifications.getAllNotifications().get(0);
            assertEquals("Sale", plain.extras.getString(Notification.EXTRA_TITLE));
            // The message is shown as big text.
            assertEquals("Half price today", plain.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
            // API 26 and later post only to a channel: a push that names none goes to the default one.
            assertEquals(PushUtils.DEFAULT_CHANNEL, plain.getChannelId());
            assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(PushUtils.DEFAULT_CHANNEL));

            // With collapse on, pushes share id 9873562, so Picture replaces First. The plain push
            // plus that one notification make the 2 counted below.
            Config.pushCollapse = true;
            handle(push("title", "First", "message", "m"));
            handle(push("title", "Picture", "message", "m", "image_url", "http://localhost:47311/picture.png",
                    "sound", "chime", "ins_dl_internal", "app://cart", "ins_dl_external", "https://shop"));
            assertEquals(2, notifications.size());
            Notification picture = notifications.getNotification(9873562);
            assertEquals("Picture", picture.extras.getString(Notification.EXTRA_TITLE));
            // The downloaded image is attached as the big picture.
            assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
            // On a channel the sound is the channel's; the push's sound name is looked up among the device's.
            assertEquals(Uri.parse("content://media/external/audio/media/5"), StaticUtils.checkSound(app, "chime"));
            Intent tap = shadowOf(picture.contentIntent).getSavedIntent();
            // The tap intent carries the internal deep link on to InsiderActivity.
            assertEquals("app://cart", tap.getStringExtra("ins_dl_internal"));

            handle(push("title", "Channel", "message", "m", "channel", "offers", "ins_dl_external", "https://shop"));
            // The shared id now shows this push, posted to the channel it names.
            Notification channel = notifications.getNotification(9873562);
            assertEquals("offers", channel.getChannelId());
            // With no internal link in the push, the tap intent carries the external one.
            assertEquals("https://shop", shadowOf(channel.contentIntent).getSavedIntent().getStringExtra("ins_dl_external"));
        }
    }

    @Test
    public void pushFromAnotherSourceGoesToTheEuroServiceOrOnlyMakesItsChannel() {
        Map<String, String> other = push("title", "t");
        // Without the source key the push is not treated as Insider's.
        other.remove("source");
        handle(other);
        Intent service = shadowOf(app).getNextStartedService();
        // The foreign push starts the EuroGcmListenerService, with its data copied into the start
        // intent's extras.
        assertEquals("euromsg.com.euromobileandroid.service.EuroGcmListenerService", service.getComponent().getClassName());
        assertEquals("t", service.getStringExtra("title"));

        other.put("channel", "news");
        // A foreign push that names a channel only creates that channel: no service starts and
        // nothing is posted.
        handle(other);
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("news"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void tapOpensTheExternalLinkOrTheLandingScreenAndFinishes() {
        Intent external = new Intent(app, InsiderActivity.class).putExtra("ins_dl_external", "https://shop");
        Activity tapped = Robolectric.buildActivity(InsiderActivity.class, external).create().get();
        // The external link opens as a VIEW intent on the URL, and the tap screen finishes itself.
        Intent opened = shadowOf(tapped).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://shop"), opened.getData());
        assertTrue(tapped.isFinishing());

        // The internal deep link wins over the external one.
        Intent internal = new Intent(external).putExtra("ins_dl_internal", "app://cart");
        tapped = Robolectric.buildActivity(InsiderActivity.class, internal).create().get();
        opened = shadowOf(tapped).getNextStartedActivity();
        // With Config.landingActivity unset, the internal link goes to MainActivity as an extra.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("app://cart", opened.getStringExtra("ins_dl_internal"));

        // A configured landing activity takes MainActivity's place.
        Config.landingActivity = InsiderInappActivity.class;
        tapped = Robolectric.buildActivity(InsiderActivity.class, internal).create().get();
        assertEquals(InsiderInappActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void gifPushIsSavedShownPlayedAndDeletedWhenDismissed() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answers.put("/anim.gif", GIF);
            Config.pushCollapse = true;
            // The download completes inside handle, since the server is closed before the saved
            // file is checked.
            handle(push("title", "Gif", "message", "Moving", "image_url", "http://localhost:47311/anim.gif"));
        }
        // The GIF is saved in the private insider_direct folder, with the notification id as the
        // file name.
        File saved = new File(app.getDir("insider_direct", Context.MODE_PRIVATE), "9873562");
        assertEquals(GIF.length, saved.length());
        Notification shown = notifications.getNotification(9873562);
        // The expanded view uses the layout that holds the play button.
        assertEquals(R.layout.ins_lay_xcv_expanded, shown.bigContentView.getLayoutId());

        // The play button re-posts the notification under the same id with its title and tap intent.
        shown.bigContentView.apply(app, new LinearLayout(app)).findViewById(R.id.playGifBt).performClick();
        // Idling the main looper lets the queued click work run before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification played = notifications.getNotification(9873562);
        // A new Notification object has replaced the shown one under the same id.
        assertNotSame(shown, played);
        assertEquals("Gif", played.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(PushUtils.DEFAULT_CHANNEL, played.getChannelId());
        assertEquals(9873562, shadowOf(played.contentIntent).getSavedIntent().getIntExtra("notification_id", 0));

        // The re-posted notification plays again, and dismissing it deletes the saved GIF.
        played.bigContentView.apply(app, new LinearLayout(app)).findViewById(R.id.playGifBt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(played, notifications.getNotification(9873562));
        // Broadcasting the saved delete intent acts out the user dismissing the notification.
        app.sendBroadcast(shadowOf(played.deleteIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
    }

    @Test
    public void interactivePushSavesAndShowsItsImagesOrDeletesTheCampaignFiles() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answers.put("/a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/splash_screen.png")));
            server.answers.put("/b.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
            Config.pushCollapse = true;
            // type 0 with two items downloads both images.
            handle(push("title", "Carousel", "message", "m", "camp_id", "9", "insider_int_push",
                    "{\"type\":0,\"items\":[{\"image_url\":\"http://localhost:47311/a.png\"},{\"image_url\":\"http://localhost:47311/b.png\"}]}"));
        }
        // The images go into a folder named by camp_id, 9 here, with one file per item.
        File campaign = new File(app.getDir("insider_interactive", Context.MODE_PRIVATE), "9");
        assertEquals(2, campaign.list().length);
        Notification shown = notifications.getNotification(9873562);
        assertEquals(R.layout.ins_lay_xcv_expanded, shown.bigContentView.getLayoutId());
        // The tap intent is marked as coming from an interactive push.
        assertTrue(shadowOf(shown.contentIntent).getSavedIntent().hasExtra("interactivePush"));

        // A type 1 push with no items for the same campaign removes its folder once the main
        // looper has run.
        handle(push("title", "Empty", "message", "m", "camp_id", "9", "insider_int_push", "{\"type\":1,\"items\":[]}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(campaign.exists());
    }

    @Test
    public void testInappShowsInTheForegroundOrASecondAfterTheNextScreenResumes() {
        // Insider is initialized and the app is put in front, so the in-app is shown on the
        // current screen.
        Insider.Instance.init(app, "partner");
        setForeground(true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // A push carrying only inapp_test makes the resumed screen start InsiderInappActivity.
        handle(push("inapp_test", "{\"title\":\"Hello\",\"message\":\"Test in-app\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent inapp = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(InsiderInappActivity.class.getName(), inapp.getComponent().getClassName());

        Activity shown = Robolectric.buildActivity(InsiderInappActivity.class, inapp).setup().get();
        // The in-app view is the first child of the content frame, with the title first and the
        // message second.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Hello", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("Test in-app", ((TextView) layout.getChildAt(1)).getText().toString());
        // Tapping the in-app closes it.
        layout.performClick();
        assertTrue(shown.isFinishing());

        setForeground(false);
        screen.pause().stop();
        // In the background the in-app is held until a screen resumes.
        handle(push("title", "t", "message", "m", "inapp_test", "{\"title\":\"Later\"}"));
        screen.restart().resume();
        // Nothing has started 900 ms after the resume, and by 1100 ms the held in-app is shown, so
        // the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(screen.get()).getNextStartedActivity().getStringExtra(InsiderInappActivity.INAPP).contains("Later"));
    }

    @Test
    public void splashAndInsiderScreensAreNotTaggedAsInapp() throws Exception {
        try (TestServer server = new TestServer()) {
            Insider.Instance.init(app, "partner");
            // MainActivity acts as the splash screen in this test.
            Config.splashActivity = MainActivity.class;
            ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
            ActivityController<InsiderInappActivity> inapp = Robolectric.buildActivity(InsiderInappActivity.class,
                    new Intent().putExtra(InsiderInappActivity.INAPP, "{}")).setup();
            inapp.pause().stop();
            splash.pause().stop();
            // The session posted at stop has no PUSH_INAPP event, because neither the splash
            // screen nor the Insider in-app screen added one.
            assertFalse(new JSONObject(server.await("/session/stop", "")[2]).getJSONObject("events").has(Constants.PUSH_INAPP));
        }
    }

    @Test
    public void testContentsInTheBackgroundAreKeptAndTheAppIsOpened() {
        setForeground(false);
        handle(push("test_contents", "[{\"variable\":\"banner\"}]"));
        // In the background the test contents are stored under test_contents in the Insider
        // preferences, and MainActivity is launched.
        assertEquals("[{\"variable\":\"banner\"}]", app.getSharedPreferences("Insider", 0).getString("test_contents", null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void proofPostsTheInappWithTheDeviceAndAnswersOnTheMainThread() throws Exception {
        // Sent as partner_name in the proof request.
        Config.partnerName = "partner";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A thread-safe list, since the callback adds to it while the wait reads it.
        final List<JSONObject> proofs = new CopyOnWriteArrayList<>();
        ProofUtils.Proof proof = new ProofUtils.Proof() {
            @Override
            public void loadJsonProof(JSONObject reply) {
                // Each reply has to reach the callback on the main thread.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                proofs.add(reply);
            }
        };
        try (TestServer server = new TestServer()) {
            server.answer("/social/view", "{\"views\":12}");
            ProofUtils.fetchProof(activity, new JSONObject().put("inapp_id", 3), proof);
            // fetchProof returns before the reply arrives, so the test waits for it.
            TestServer.waitUntil(() -> proofs.size() == 1);
            assertEquals(12, proofs.get(0).getInt("views"));
            // The request body carries the given inapp_id plus partner_name and udid.
            JSONObject sent = new JSONObject(server.await("/social/view", "")[2]);
            assertEquals(3, sent.getInt("inapp_id"));
            assertEquals("partner", sent.getString("partner_name"));
            assertTrue(sent.has("udid"));

            // A reply that is not JSON does not reach the callback.
            server.answer("/social/view", "not json");
            ProofUtils.fetchProof(activity, new JSONObject(), proof);
            TestServer.waitUntil(() -> server.requests.size() == 2);
            // A short pause and a drained main looper give any late callback time to run before
            // checking the count is still 1.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, proofs.size());
        }
    }
}
