package com.pelteno.insider;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry point. Every call before init is ignored, and no call throws to the app.
 */
public enum Insider {
    Instance;

    private InsiderCore insiderCore;

    /**
     * Starts the SDK for the application: one InsiderCore, whose session follows the app's
     * activities. Calling it again for the same application only updates the partner name.
     */
    public void init(Application application, String partnerName) {
        try {
            // Set first, because the model copies the partner name when it is made.
            Config.partnerName = partnerName;
            if (insiderCore != null && insiderCore.getContext() == application) {
                return;
            }
            InsiderCore core = new InsiderCore(application);
            application.registerActivityLifecycleCallbacks(new InsiderApplicationCallback(core));
            insiderCore = core;
        } catch (Exception e) {
            putLog(e);
        }
    }

    /**
     * The running SDK's parts; null before init.
     */
    public InsiderCore getInsiderCore() {
        return insiderCore;
    }

    public void putLog(Exception exception) {
        InsiderCore core = insiderCore;
        if (core != null) {
            core.getInsiderModel().putLog(exception);
        }
    }

    public void putLog(String tag, String error, Boolean isErr) {
        InsiderCore core = insiderCore;
        if (core != null) {
            core.getInsiderModel().putLog(tag, error, isErr);
        }
    }

    /**
     * Counts the event in the session and records it for analytics, under its normalised name.
     */
    public void tagEvent(Activity activity, String eventName) {
        try {
            String name = StaticUtils.replaceEventName(eventName);
            insiderCore.getInsiderModel().putEvent(name);
            insiderCore.getAnalyticsLoader().recordEvent(name);
        } catch (Exception e) {
            putLog(e);
        }
    }

    public void setUserAttributes(Map<String, Object> attributes) {
        try {
            HashMap<String, String> userData = new HashMap<>();
            for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
                insiderCore.getInsiderModel().putDetails(attribute.getKey(), attribute.getValue());
                userData.put(attribute.getKey(), String.valueOf(attribute.getValue()));
            }
            insiderCore.getAnalyticsLoader().setCustomUserData(userData);
        } catch (Exception e) {
            putLog(e);
        }
    }

    /**
     * Keeps every entry of an Insider push as deep-link data.
     */
    public void getDeepLinks(Map<String, String> pushData) {
        try {
            for (Map.Entry<String, String> entry : pushData.entrySet()) {
                insiderCore.getInsiderModel().putDeepLinkingData(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            putLog(e);
        }
    }

    /**
     * Hands a deep-link value out once; null when there is none.
     */
    public Object getDeepLinkData(String key) {
        try {
            return insiderCore.getInsiderModel().getDeepLink(key);
        } catch (Exception e) {
            putLog(e);
            return null;
        }
    }
}
