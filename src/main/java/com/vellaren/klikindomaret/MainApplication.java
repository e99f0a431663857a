/*
 * Sets up the React Native Navigation application. It lists the React packages whose native
 * modules and views reach JavaScript, and it owns the Facebook CallbackManager shared with
 * FBSDKPackage and MainActivity. In onCreate it routes activity results to that manager, then
 * initialises the Facebook SDK and SoLoader.
 */
package com.vellaren.klikindomaret;

import android.content.Intent;

import co.apptailor.googlesignin.RNGoogleSigninPackage;

import com.actionsheet.ActionSheetPackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.amsoft.RNProgressHUB.RNProgressHUBPackage;
import com.beefe.picker.PickerViewPackage;
import com.burnweb.rnsendintent.RNSendIntentPackage;
import com.cmcewen.blurview.BlurViewPackage;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.reactnative.androidsdk.FBSDKPackage;
import com.facebook.soloader.SoLoader;
import com.github.wumke.RNExitApp.RNExitAppPackage;
import com.idehub.GoogleAnalyticsBridge.GoogleAnalyticsBridgePackage;
import com.inprogress.reactnativeyoutube.ReactNativeYouTube;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.lwansbrough.RCTCamera.RCTCameraPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.opensettings.OpenSettingsPackage;
import com.reactlibrary.RNInsiderPackage;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.bridge.NavigationReactPackage;
import com.reactnativenavigation.controllers.ActivityCallbacks;
import com.rnfs.RNFSPackage;
import com.streem.selectcontact.SelectContactPackage;
import com.wix.reactnativenotifications.RNNotificationsPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends NavigationApplication implements ReactApplication {
    /**
     * Created once when the class loads, so the same instance is passed to FBSDKPackage, read by
     * MainActivity and used by the activity callbacks below.
     */
    private static CallbackManager mCallbackManager = CallbackManager.Factory.create();
    @Override
    public boolean isDebug() {
      // Reports a non-debug build to NavigationApplication.
      return false;
    }

    protected static CallbackManager getCallbackManager() {
     return mCallbackManager;
    }

  @Override
  public List<ReactPackage> createAdditionalReactPackages() {
    // The navigation base class takes its extra packages from getPackages.
    return getPackages();
  }

  protected List<ReactPackage> getPackages() {
      // Arrays.asList gives a fixed-size list, so a new package has to be added to this call
      // rather than appended afterwards. RNNotificationsPackage receives the application and
      // FBSDKPackage receives the shared callback manager.
      return Arrays.<ReactPackage>asList(
              new MainReactPackage(),
              new RNExitAppPackage(),
              new RNNotificationsPackage(this),
              new RNInsiderPackage(),
              new GoogleAnalyticsBridgePackage(),
              new RNFSPackage(),
              new ReactNativeYouTube(),
              new RNDeviceInfo(),
              new RNGoogleSigninPackage(),
              new FBSDKPackage(mCallbackManager),
              new RNProgressHUBPackage(),
              new PickerViewPackage(),
              new VectorIconsPackage(),
              new NavigationReactPackage(),
              new MapsPackage(),
              new RCTCameraPackage(),
              new BlurViewPackage(),
              new SelectContactPackage(),
              new ActionSheetPackage(),
              new OpenSettingsPackage(),
              new ResetTextInputPackage(),
              new RNSendIntentPackage(),
              new NFCManagerPackage()
      );
  }
  @Override
  public void onCreate() {
    super.onCreate();
    // Activity results reported through the navigation callbacks are forwarded to the Facebook
    // callback manager.
    setActivityCallbacks(new ActivityCallbacks() {
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
      }
    });
    FacebookSdk.sdkInitialize(getApplicationContext());
    // The false argument turns off native exopackage loading.
    SoLoader.init(this, /* native exopackage */ false);
  }
}
