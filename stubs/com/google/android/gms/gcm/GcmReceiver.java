// Stand-in for Google Play services' GcmReceiver (a device service, not rebuilt here): it starts
// the service that the intent names.
package com.google.android.gms.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver {

    public static ComponentName startWakefulService(Context context, Intent intent) {
        return context.startService(intent);
    }
}
