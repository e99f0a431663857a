package com.pelteno.insider;

/**
 * Names shared across the SDK.
 */
public class Constants {

    // The SDK's own activities, matched by simple class name.
    public static final String INSIDER_ACTIVITY = InsiderActivity.class.getSimpleName();
    public static final String INSIDER_INAPP_ACTIVITY = InsiderInappActivity.class.getSimpleName();

    // Event tagged on each resumed app screen.
    public static final String PUSH_INAPP = "push_inapp";

    // Action of the test in-app broadcast, and the extra that carries the in-app.
    public static final String TEST_INAPP = "insider_test_inapp";
}
