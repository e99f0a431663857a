package com.pelteno.insider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The target of a push tap: opens the push's external link, or else the landing screen with the
 * push's extras, then finishes.
 */
public class InsiderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent pushIntent = getIntent();
            String externalLink = pushIntent.getStringExtra("ins_dl_external");
            Intent target;
            // The internal deep link wins when both are present.
            if (externalLink != null && !pushIntent.hasExtra("ins_dl_internal")) {
                target = new Intent(Intent.ACTION_VIEW, Uri.parse(externalLink));
            } else {
                // Without a landing activity the app's launcher screen is opened.
                target = Config.landingActivity != null ? new Intent(this, Config.landingActivity)
                        : getPackageManager().getLaunchIntentForPackage(getPackageName());
                target.putExtras(pushIntent);
            }
            startActivity(target);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        finish();
    }
}
