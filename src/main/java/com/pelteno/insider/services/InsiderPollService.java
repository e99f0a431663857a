/*
 * Tracks the device against stored geofence regions from a started service. onStartCommand
 * connects the Google location client, or reuses it if it is already connected, and onConnected
 * then runs the poll Runnable at once. Each run calls checkRegions, which compares the last known
 * location with every region from LocationDatabaseHelper and writes enter and exit transitions. It
 * then reposts itself on the shared Handler. Every path that starts or ends polling first removes
 * pending poll callbacks, so at most one run is queued at a time.
 */
package com.pelteno.insider.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.pelteno.insider.Config;
import com.pelteno.insider.Insider;
import com.pelteno.insider.location.LocationDatabaseHelper;
import com.pelteno.insider.models.LocationModel;

/**
 * Follows the device in and out of the stored geofence regions: it checks once its location client
 * is connected and then every Config.pollingGeofence seconds when that is above 0, until it is
 * stopped.
 */
public class InsiderPollService extends Service implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Bound to the looper of the thread that builds the service, which Android does on the main
     * thread, so every poll runs there.
     */
    private final Handler handler = new Handler();
    private GoogleApiClient googleApiClient;
    /**
     * Config.pollingGeofence is read on each run, so a changed interval applies from the next
     * repost, and 0 or below ends the chain after the current check. The 1000L factor makes the
     * product a long, so 30 seconds becomes 30000 ms without int overflow.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkRegions();
            if (Config.pollingGeofence > 0) {
                handler.postDelayed(this, Config.pollingGeofence * 1000L);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addApi(LocationServices.API).build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start while connected restarts polling directly instead of waiting for a
        // connection callback.
        if (googleApiClient.isConnected()) {
            onConnected(null);
        } else {
            googleApiClient.connect();
        }
        // The intent is never read, so a null intent after a sticky restart changes nothing.
        return START_STICKY;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Dropping any queued run first keeps a reconnect or repeated start from adding a second
        // chain beside the first.
        handler.removeCallbacks(poll);
        poll.run();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Polling resumes only through a later onConnected.
        handler.removeCallbacks(poll);
    }

    @Override
    public void onDestroy() {
        // Pending runs are removed before the client disconnects, so no queued check runs against
        // a disconnected client.
        handler.removeCallbacks(poll);
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder makes the service start-only.
        return null;
    }

    /**
     * Entering a region marks it entered, leaving one marks it left.
     */
    private void checkRegions() {
        try {
            // Without the permission the check returns quietly, and poll still reposts and retries
            // at the next interval.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // There is no location until a fix is known, and the regions then stay as they are
            // until a later run.
            if (location == null) {
                return;
            }
            LocationDatabaseHelper locationDatabase = new LocationDatabaseHelper(this);
            // distanceBetween writes the distance in metres into element 0, so one array serves
            // every region.
            float[] distance = new float[1];
            for (LocationModel region : locationDatabase.getAllLocations()) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        region.getLatitude(), region.getLongitude(), distance);
                // The bound is inclusive: with radius 100, a distance of exactly 100 is inside and
                // 100.5 is outside.
                boolean inside = distance[0] <= region.getRadius();
                // A stored flag of 0 means not entered. Only a change of state is written, so each
                // crossing is recorded once.
                if (inside && region.getIsEntered() == 0) {
                    locationDatabase.doEnter(region.getIdentifier());
                } else if (!inside && region.getIsEntered() != 0) {
                    locationDatabase.doExit(region.getIdentifier());
                }
            }
        } catch (Exception e) {
            // The failure is logged and swallowed, so poll still reposts and the next interval
            // tries again.
            Insider.Instance.putLog(e);
        }
    }
}
