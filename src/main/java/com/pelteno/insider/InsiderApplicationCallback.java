/*
 * Feeds activity lifecycle events into InsiderCore. Starts and stops go to tickStart and tickStop,
 * and each resume records the current activity. Outside the SDK's own activities, a resume may
 * also tag an in-app event and check for test in-app messages.
 */
package com.pelteno.insider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Suppresses lint's API-level warning for this lifecycle interface.
 */
@SuppressLint("NewApi")
public class InsiderApplicationCallback implements Application.ActivityLifecycleCallbacks {

    private InsiderCore insiderCore;

    /**
     * This callback is used for all activities to detect inapp messages
     */
    public InsiderApplicationCallback(InsiderCore insiderCore) {
        this.insiderCore = insiderCore;

    }

    public void onActivityStopped(Activity activity) {
        insiderCore.tickStop(activity);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityResumed(final Activity activity) {
        insiderCore.setCurrentActivity(activity);

        final String className = activity.getClass().getSimpleName();

        // Activities are matched by simple class name, so the SDK's own activity and in-app
        // screens skip both the tagging and the test check.
        if (!className.equals(Constants.INSIDER_ACTIVITY) && !className.equals(Constants.INSIDER_INAPP_ACTIVITY)) {

            // Splash activities still trigger checkTestInapp but are not tagged.
            if (!InsiderCore.isCurrentActivitySplash(activity)) {
                Insider.Instance.tagEvent(activity, Constants.PUSH_INAPP);
            }

            StaticUtils.checkTestInapp(insiderCore);
        }
    }

    public void onActivityStarted(Activity activity) {
        insiderCore.tickStart(activity);
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
