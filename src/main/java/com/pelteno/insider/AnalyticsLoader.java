/*
 * Wraps the Countly SDK so analytics calls made before start-up are kept and replayed later.
 * Before init runs, recordEvent and trackSales queue Event objects and setCustomUserData queues
 * maps. init starts Countly, replays both queues in order, empties them and marks the loader
 * ready, after which calls go straight to Countly. saveUserData saves user data and then returns
 * the loader to its starting state. Every public method hands any exception to
 * Insider.Instance.putLog.
 */
package com.pelteno.insider;

import android.app.Activity;

import com.pelteno.insider.models.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

/**
 * Decouples the native SDK's Analytics functionality, queueing events and user data until it is ready.
 */
public class AnalyticsLoader {

    /**
     * When false, the recording methods return at once and nothing is queued or sent.
     */
    private boolean isAnalyticsEnabled;
    private boolean isAnalyticsReady;

    private List<Event> eventsListQueue = new ArrayList<>();
    private List<HashMap<String, String>> userDataQueue = new ArrayList<>();

    public AnalyticsLoader() {
        isAnalyticsEnabled = true; // for default
        isAnalyticsReady = false; // for default
    }

    /**
     * With analyticsStatus false, Countly is not started and both queues are dropped unsent, yet
     * the loader is still marked ready. If a step throws before the clears, the queues keep their
     * contents and the loader stays not ready.
     */
    public void init(Activity activity, boolean analyticsStatus) {
        try {

            isAnalyticsEnabled = analyticsStatus;
            if (isAnalyticsEnabled) {
                // Countly is initialised with the application context, the string resolved under
                // insider_analytics and Config.partnerName, then started for this activity.
                Countly.sharedInstance().init(activity.getApplicationContext(), StaticUtils.getStringById(activity, "insider_analytics"), Config.partnerName);
                Countly.sharedInstance().enableCrashReporting();
                Countly.sharedInstance().onStart(activity);

                if (eventsListQueue.size() > 0) {
                    for (Event event : eventsListQueue) {
                        // Queued events with a segmentation map are replayed with their count and
                        // sale amount; those with a null segmentation are replayed by name only.
                        if (event.getSegmentation() != null) {
                            Countly.sharedInstance().recordEvent(event.getEvent(),
                                    event.getSegmentation(),
                                    event.getCount(),
                                    event.getSaleAmount());
                        } else {
                            Countly.sharedInstance().recordEvent(event.getEvent());
                        }
                    }
                }
                if (userDataQueue.size() > 0) {
                    for (HashMap<String, String> user : userDataQueue) {
                        Countly.sharedInstance().userData.setCustomUserData(user);
                    }
                }
            }
            eventsListQueue.clear();
            userDataQueue.clear();

            isAnalyticsReady = true;
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    // Called when activities on start
    public void onStart(Activity activity) {
        try {
            // Lifecycle calls made before init, or while disabled, are ignored rather than queued.
            if (isAnalyticsEnabled && isAnalyticsReady)
                Countly.sharedInstance().onStart(activity);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    // Called when activities on stop
    public void onStop() {
        try {
            if (isAnalyticsEnabled && isAnalyticsReady)
                Countly.sharedInstance().onStop();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void saveUserData() {
        try {
            if (isAnalyticsEnabled && isAnalyticsReady) {
                Countly.sharedInstance().userData.save();
            }

            // After saving, the flags and queues return to their constructor values, so later
            // calls are queued again until init runs once more.
            isAnalyticsEnabled = true; // for default
            isAnalyticsReady = false; // for default

            eventsListQueue = new ArrayList<>();
            userDataQueue = new ArrayList<>();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void setCustomUserData(HashMap<String, String> userData) {
        try {
            if (!isAnalyticsEnabled)
                return;

            if (isAnalyticsReady) {
                Countly.sharedInstance().userData.setCustomUserData(userData);
            } else {
                userDataQueue.add(userData);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void trackSales(String eventName, Map<String, String> eventValueTuple, int count, double saleAmount) {
        try {
            if (!isAnalyticsEnabled)
                return;

            if (isAnalyticsReady) {
                Countly.sharedInstance().recordEvent(eventName, eventValueTuple, count, saleAmount);
            } else {
                // For example, a call made before init with count 2 and saleAmount 9.5 becomes one
                // Event, which init later sends with those same values.
                Event event = new Event(eventName, eventValueTuple, count, saleAmount);
                eventsListQueue.add(event);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void recordEvent(String event) {
        try {
            if (!isAnalyticsEnabled)
                return;

            if (isAnalyticsReady) {
                Countly.sharedInstance().recordEvent(event);
            } else {
                Event newEvent = new Event(event);
                eventsListQueue.add(newEvent);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }
}
