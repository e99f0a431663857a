/*
 * Builds a vertical layout in code, fills it with a title and a message parsed from the JSON in
 * the INAPP extra, and finishes when the layout is tapped.
 */
package com.pelteno.insider;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Shows the in-app that it was handed, its title and message, and closes when tapped.
 */
public class InsiderInappActivity extends Activity {
    /**
     * Extra key that holds the in-app JSON string.
     */
    public static final String INAPP = "inapp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        try {
            // A missing extra or malformed JSON throws here; the screen is then shown empty but
            // can still be tapped away.
            JSONObject inapp = new JSONObject(getIntent().getStringExtra(INAPP));
            TextView title = new TextView(this);
            // optString returns empty text instead of throwing when the key is absent.
            title.setText(inapp.optString("title"));
            TextView message = new TextView(this);
            message.setText(inapp.optString("message"));
            layout.addView(title);
            layout.addView(message);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        // The listener is on the whole layout, so a tap anywhere on it closes the screen.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setContentView(layout);
    }
}
