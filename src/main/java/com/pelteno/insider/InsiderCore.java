/*
 * Builds one model, request helper, analytics loader and location provider for the app context,
 * and counts started activities so that only the first start and the last stop do session work.
 * The first start opens analytics, stamps the session time, loads details and the advertising id,
 * resends saved data on a background thread and, if enabled, starts location. The last stop posts
 * the model's payloads, then clears the model and closes analytics and location. A broadcast
 * receiver sends test in-apps to whichever activity setCurrentActivity last stored.
 */
package com.pelteno.insider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.pelteno.insider.location.InsiderLocationProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the SDK's parts for the application and runs its sessions: a session opens when the first
 * activity starts and closes when the last one stops.
 */
public class InsiderCore {
    private Context mApplicationContext;
    private InsiderModel mInsiderModel;
    private RequestUtils mRequestUtils;
    private AnalyticsLoader mAnalyticsLoader;
    private InsiderLocationProvider mLocationProvider;
    private Activity mCurrentActivity;
    /**
     * Activities started and not yet stopped; zero means no session is open.
     */
    private int mStartedActivities;

    public InsiderCore(Context context) {
        mApplicationContext = context;
        mInsiderModel = new InsiderModel(new Utils(context));
        mRequestUtils = new RequestUtils(context);
        mAnalyticsLoader = new AnalyticsLoader();
        mLocationProvider = new InsiderLocationProvider(mInsiderModel);
        // A test in-app that arrives while the app is in the foreground is shown on the current
        // activity.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // mCurrentActivity is only what setCurrentActivity last stored, and it stays null
                // until that is first called.
                directInapp(intent.getStringExtra(Constants.TEST_INAPP), mCurrentActivity);
            }
        }, new IntentFilter(Constants.TEST_INAPP));
    }

    public void tickStart(Activity activity) {
        try {
            // Post-increment compares the old count, so only the step from 0 to 1 opens a session;
            // a second activity makes the count 2 and returns here.
            if (mStartedActivities++ > 0) {
                return;
            }
            mAnalyticsLoader.onStart(activity);
            mAnalyticsLoader.init(activity, true);
            // Elapsed realtime counts from boot and ignores wall-clock changes, so the session
            // start cannot jump when the user changes the time.
            mInsiderModel.setCreatedAt(SystemClock.elapsedRealtime());
            mInsiderModel.initDetails(mApplicationContext);
            mRequestUtils.getAdvertisingID();
            // Stop payloads queued while offline, and a consent that could not be sent, are resent
            // off the main thread; a failed consent is saved again.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StaticUtils.popQueue(mApplicationContext);
                    SharedPreferences preferences = mApplicationContext.getSharedPreferences("Insider", Context.MODE_PRIVATE);
                    String savedConsent = preferences.getString("saved_gdpr_consent", null);
                    if (savedConsent != null) {
                        // The saved consent is removed before the post, so one saved consent is
                        // sent at most once per session start.
                        preferences.edit().remove("saved_gdpr_consent").apply();
                        try {
                            mRequestUtils.postGDPRData(new JSONObject(savedConsent));
                        } catch (JSONException e) {
                            Insider.Instance.putLog(e);
                        }
                    }
                }
            }).start();
            // The flag is read only here, so turning location on or off takes effect at the next
            // session start.
            if (Config.isLocationEnabled) {
                mLocationProvider.startGeofencing();
                mLocationProvider.startConnection();
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void tickStop(Activity activity) {
        try {
            // Pre-decrement: only the stop that brings the count to zero or below closes the
            // session; with two started activities, the first stop leaves 1 and returns.
            if (--mStartedActivities > 0) {
                return;
            }
            // A stop with no matching start would leave the count below zero; resetting it lets
            // the next start still see 0 and open a session.
            mStartedActivities = 0;
            mInsiderModel.sessionStop();
            // Order matters: sessionStop runs first, then both payloads are built, and only then
            // clearData runs, so the post carries this session's data.
            mRequestUtils.postStopData(mInsiderModel.getPostPayload(), mInsiderModel.getExceptionPayload(mApplicationContext));
            mInsiderModel.clearData();
            mAnalyticsLoader.onStop();
            mAnalyticsLoader.saveUserData();
            mLocationProvider.stopConnection();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Opens the in-app screen on the given activity.
     */
    public void directInapp(String inapp, Activity activity) {
        // InsiderInappActivity.INAPP is the extra key under which that activity reads its JSON.
        StaticUtils.startInappActivity(activity, InsiderInappActivity.INAPP, inapp, true);
    }

    public static boolean isCurrentActivitySplash(Activity activity) {
        // False when no splash class is configured; isInstance also matches subclasses and is
        // false for a null activity.
        return Config.splashActivity != null && Config.splashActivity.isInstance(activity);
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public Context getContext() {
        return mApplicationContext;
    }

    public InsiderModel getInsiderModel() {
        return mInsiderModel;
    }

    public RequestUtils getRequestUtils() {
        return mRequestUtils;
    }

    public AnalyticsLoader getAnalyticsLoader() {
        return mAnalyticsLoader;
    }
}
