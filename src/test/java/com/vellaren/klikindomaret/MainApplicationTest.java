/*
 * Boots the host application under Robolectric and checks how it wires the React Native host, the
 * Facebook sign-in result path, and its own native modules NFCManager and ResetTextInput. Each
 * test reads the Robolectric application as MainApplication, so application startup has already
 * run when the test begins. Native modules are looked up by name through the application's React
 * context. MainActivity is built with setup wherever a test needs its lifecycle or a content view.
 */
package com.vellaren.klikindomaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.react.bridge.Callback;
import com.facebook.soloader.SoLoader;
import com.reactnativenavigation.controllers.ActivityCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    private MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherStartsTheAppAndShowsTheSplash() {
        // Startup must have initialised the Facebook SDK and SoLoader and replaced the plain
        // ActivityCallbacks with a subclass of its own.
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(SoLoader.isInitialized());
        assertNotSame(ActivityCallbacks.class, app().getActivityCallbacks().getClass());

        // The manifest's launcher intent must resolve to MainActivity. Its first content child
        // must use splash_screen as background, checked through the resource id the drawable was
        // created from.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.splash_screen, shadowOf(splash.getBackground()).getCreatedFromResId());
    }

    @Test
    public void hostBuildsTheModulesOfEveryPackage() {
        // The count fixes how many extra packages are built, so adding or removing one means
        // updating it; two module names must resolve to the app's own classes, and RNInsider only
        // has to exist.
        assertEquals(23, app().createAdditionalReactPackages().size());
        assertTrue(app().getReactContext().getNativeModule("NFCManager") instanceof NFCManager);
        assertTrue(app().getReactContext().getNativeModule("ResetTextInput") instanceof ResetTextInput);
        assertNotNull(app().getReactContext().getNativeModule("RNInsider"));
    }

    @Test
    public void facebookResultsReachTheSharedCallbackManager() {
        final List<Integer> results = new ArrayList<>();
        // The callback is registered for request code 64206 on the shared manager. Both
        // MainActivity.onActivityResult and the application's ActivityCallbacks must forward that
        // code to it, and the list records their result codes in call order.
        MainApplication.getCallbackManager().registerCallback(64206, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                results.add(resultCode);
                return true;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onActivityResult(64206, Activity.RESULT_OK, new Intent());
        app().getActivityCallbacks().onActivityResult(64206, Activity.RESULT_CANCELED, new Intent());
        assertEquals(List.of(Activity.RESULT_OK, Activity.RESULT_CANCELED), results);
    }

    @Test
    public void nfcManagerAnswersWhetherTheDeviceHasNfc() {
        NFCManager nfc = (NFCManager) app().getReactContext().getNativeModule("NFCManager");
        final List<Object> answers = new ArrayList<>();
        Callback callback = new Callback() {
            @Override
            public void invoke(Object... args) {
                answers.add(args[0]);
            }
        };
        // isHaveNFC must report the adapter's presence: true while the hardware exists, then false
        // once it is removed. getText answers "tess" through the same callback, so the list holds
        // all three answers in call order.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        nfc.isHaveNFC(callback);
        ShadowNfcAdapter.setNfcHardwareExists(false);
        nfc.isHaveNFC(callback);
        nfc.getText(callback);
        assertEquals(List.of(true, false, "tess"), answers);
    }

    /**
     * Records the last view passed to restartInput. The field is static so the test can read it
     * after the module has run.
     */
    @Implements(InputMethodManager.class)
    public static class RecordingInputMethodManager extends ShadowInputMethodManager {
        static View restarted;

        @Implementation
        protected void restartInput(View view) {
            restarted = view;
        }
    }

    @Test
    @Config(shadows = RecordingInputMethodManager.class)
    public void resetTextInputRestartsTheInputOfTheTaggedView() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText input = new EditText(activity);
        // The id 42 is what resetKeyboardInput receives. The looper is idled before the check
        // because the module's work does not finish inside the call, and input must then have
        // restarted on exactly this EditText.
        input.setId(42);
        activity.setContentView(input);
        ResetTextInput module = (ResetTextInput) app().getReactContext().getNativeModule("ResetTextInput");
        module.resetKeyboardInput(42);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(input, RecordingInputMethodManager.restarted);
    }
}
