package com.pelteno.insider;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Wraps device and app lookups on the stored context.
 */
public class Utils {
    private Context mContext;

    /**
     * Constructor of Utils.
     *
     * @param context Context object.
     */
    public Utils(Context context) {
        mContext = context;
    }

    /**
     * This method is used to get token.
     *
     * @return token object.
     */
    public String getToken() {
        // Returns an empty string when no token has been stored yet.
        SharedPreferences preferences = mContext.getSharedPreferences("Insider", Context.MODE_PRIVATE);
        return preferences.getString("device_token", "");
    }

    /**
     * This method is used to get carrier information of an application.
     *
     * @return carrier value.
     */
    public String getCarrier() {
        String carrier = "";
        try {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (manager != null)
                carrier = manager.getNetworkOperatorName();

            // Never returns null. A missing telephony service or a blank operator name yields an
            // empty string.
            if (carrier == null || carrier.length() == 0)
                carrier = "";
        } catch (Exception exception) {
            Insider.Instance.putLog(exception);
        }
        return carrier;
    }

    /**
     * This method is used to get version information of an application.
     *
     * @return version information string.
     */
    public String getAppVersion() {
        // Falls back to "1.0" when the package lookup fails.
        String version = "1.0";
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        return version;
    }

    /**
     * This method is used to get display metrics of an application.
     *
     * @return Display metrics.
     */
    public DisplayMetrics getDisplayMetrics() {
        // Pixel sizes for the current orientation, so width and height swap when the device
        // rotates.
        return mContext.getResources().getDisplayMetrics();
    }

    /**
     * This method is used to get notification manager information.
     *
     * @return If notifications appear, it returns true
     */
    public boolean isNotificationEnabled() {
        // Reports enabled when neither check can run, so a failed lookup never marks notifications
        // as off.
        boolean enabled = true;
        try {
            NotificationManagerCompat notificationManagerCompat =
                    NotificationManagerCompat.from(mContext);
            enabled = notificationManagerCompat.areNotificationsEnabled();
        } catch (Exception ignored) {
            // AppOpsManager exists from API 19; below that the default stands.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Fall back to checking the post-notification app op via reflection
                try {
                    AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                    ApplicationInfo appInfo = mContext.getApplicationInfo();
                    String pkg = mContext.getApplicationContext().getPackageName();
                    int uid = appInfo.uid;
                    Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                    // The field is static, so the argument to get is ignored.
                    int value = (int) opPostNotificationValue.get(Integer.class);
                    enabled = ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

                } catch (Exception ignored2) {
                }
            }
        }
        return enabled;
    }

    /**
     * This method is used to get package name of an application.
     *
     * @return package name string.
     */
    public String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * This method is used to get context of an application.
     *
     * @return application context.
     */
    public Context getContext() {
        return mContext;
    }

}
