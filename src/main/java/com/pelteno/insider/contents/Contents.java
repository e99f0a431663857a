package com.pelteno.insider.contents;

import android.content.Context;

import com.pelteno.insider.Insider;

/**
 * Content optimizer data of the app.
 */
public class Contents {

    /**
     * Keeps the test contents of a test push for the app, replacing earlier ones.
     */
    public static void processTestData(Context context, String testContents) {
        try {
            context.getSharedPreferences("Insider", Context.MODE_PRIVATE).edit()
                    .putString("test_contents", testContents).apply();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }
}
