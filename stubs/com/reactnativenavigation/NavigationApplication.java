// Stand-in for react-native-navigation's NavigationApplication, the React Native host here: at
// start it makes the React context and, as the bridge does, the native modules of the core
// package and of every package that createAdditionalReactPackages() returns. It keeps the
// ActivityCallbacks that the navigation library reports activity results to.
package com.reactnativenavigation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.reactnativenavigation.controllers.ActivityCallbacks;

import java.util.List;

/**
 * onCreate builds the React context at once and asks each package only for native modules. It
 * never asks for view managers, which React Native's bridge also collects.
 */
public abstract class NavigationApplication extends Application implements ReactApplication {
    private ReactApplicationContext reactContext;
    private ActivityCallbacks activityCallbacks = new ActivityCallbacks();

    @Override
    public void onCreate() {
        super.onCreate();
        reactContext = new ReactApplicationContext(this);
        reactContext.addNativeModule(new UIManagerModule(reactContext));
        List<ReactPackage> packages = createAdditionalReactPackages();
        if (packages != null) {
            for (ReactPackage reactPackage : packages) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    reactContext.addNativeModule(module);
                }
            }
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                reactContext.onHostResume(activity);
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public abstract boolean isDebug();

    public abstract List<ReactPackage> createAdditionalReactPackages();

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public void setActivityCallbacks(ActivityCallbacks activityCallbacks) {
        this.activityCallbacks = activityCallbacks;
    }

    public ActivityCallbacks getActivityCallbacks() {
        return activityCallbacks;
    }
}
