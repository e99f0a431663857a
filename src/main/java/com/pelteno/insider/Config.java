package com.pelteno.insider;

/**
 * Shared configuration values used across the SDK.
 */
public class Config {

    /**
     * Mutable static fields shared across the process. AnalyticsLoader.init reads partnerName,
     * which is empty until something sets it.
     */
    public static String sdkType = "native";
    public static String partnerName = "";
    public static String customEndpoint = "";

    public static boolean pushCollapse;
    public static Class landingActivity;
    public static Class splashActivity;

    public static boolean isLocationEnabled;

    // interval setting for insider geofence
    public static int pollingGeofence;
    public static boolean isTestDevice;
    public static String senderID = "";

}
