// Stand-in for Google Play services' Status, the result of a Play services call.
package com.google.android.gms.common.api;

public class Status {
}
