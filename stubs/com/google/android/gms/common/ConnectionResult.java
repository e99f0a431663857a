// Stand-in for Google Play services' ConnectionResult (a device service, not rebuilt here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
