/*
 * Keeps the device's last known location and a server-supplied set of geofence regions in step,
 * using Google Play services location APIs. startConnection connects the client, and onConnected
 * continues only when fine location permission is granted. If the model has no stored location,
 * onConnected reverse-geocodes the last known fix to a state and country in the background, stores
 * it, and then calls initializeGeofencing; otherwise it calls initializeGeofencing directly.
 * initializeGeofencing starts the poll service and posts the stored location to a geofence
 * endpoint, saving any returned regions through LocationDatabaseHelper; if its conditions fail, it
 * stops that service instead. startGeofencing must run before the connection completes, or the
 * service is stopped and no regions are fetched.
 */
package com.pelteno.insider.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.pelteno.insider.Config;
import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderModel;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.config.RequestType;
import com.pelteno.insider.services.InsiderPollService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsiderLocationProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

    /**
     * Built in the constructor; if building throws it stays null, and then startConnection and
     * stopConnection do nothing.
     */
    private GoogleApiClient googleApiClient;
    private InsiderModel mInsiderModel;
    private Context mApplicationContext;
    /**
     * Set true only by startGeofencing and never reset here.
     */
    private boolean isGeofencingEnabled = false;
    /**
     * Becomes true once a non-empty geofence list arrives, so later initializeGeofencing calls
     * skip both the service start and the request.
     */
    private boolean isGeofenceInitialized = false;

    public InsiderLocationProvider(InsiderModel insiderModel) {
        try {
            this.mApplicationContext = insiderModel.getContext();
            this.mInsiderModel = insiderModel;
            // Registers this object for both connection and failure callbacks; no connection is
            // attempted until startConnection.
            googleApiClient = new GoogleApiClient.Builder(mApplicationContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void startConnection() {
        try {
            if (googleApiClient != null) {
                googleApiClient.connect();
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void stopConnection() {
        try {
            if (googleApiClient != null) {
                googleApiClient.disconnect();
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Without fine location permission, both the location lookup and geofencing are
            // skipped, so the poll service is neither started nor stopped.
            if (ActivityCompat.checkSelfPermission(mApplicationContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // A location is fetched only when the model holds none; geofencing needs a stored
            // location, since initializeGeofencing checks getLocationSize() > 0.
            if (Config.isLocationEnabled && mInsiderModel.getLocationSize() == 0) {
                final Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                // A null last location ends the callback here, with nothing stored and no
                // geofencing step.
                if (lastLocation != null) {
                    // These strings are what putLocation stores; the background task reads the
                    // doubles from lastLocation instead.
                    final String latitude = String.valueOf(lastLocation.getLatitude());
                    final String longitude = String.valueOf(lastLocation.getLongitude());
                    new AsyncTask<Void, Void, List<Address>>() {
                        @Override
                        protected List<Address> doInBackground(Void... voids) {
                            List<Address> returnedAddresses = null;
                            try {
                                Geocoder geocoder = new Geocoder(mApplicationContext, Locale.getDefault());
                                try {
                                    // Asks for at most one address; an IOException is swallowed
                                    // without logging and leaves the result null.
                                    returnedAddresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                                } catch (IOException ignored) {
                                } catch (Exception e) {
                                    Insider.Instance.putLog(e);
                                }
                            } catch (Exception e) {
                                Insider.Instance.putLog(e);
                            }
                            return returnedAddresses;
                        }

                        @Override
                        protected void onPostExecute(List<Address> addresses) {
                            super.onPostExecute(addresses);
                            // A null or empty result stores nothing, so geofencing does not start
                            // on this connection.
                            if (addresses != null) {
                                try {
                                    if (addresses.size() > 0) {
                                        if (addresses.get(0) != null) {
                                            final String state = addresses.get(0).getAdminArea();
                                            final String country = addresses.get(0).getCountryName();
                                            mInsiderModel.putLocation(latitude, longitude, state, country);

                                            // Start geofence initializing on successful location get.
                                            initializeGeofencing();
                                        }
                                    }
                                } catch (Exception e) {
                                    Insider.Instance.putLog(e);
                                }
                            }
                        }
                    }.execute();
                }
            } else {
                // Example: with Config.isLocationEnabled false and no stored location,
                // initializeGeofencing fails its size check and stops the poll service.
                try {
                    initializeGeofencing();
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Enables geofencing.
     */
    public void startGeofencing() {
        // Must be called before onConnected fires; otherwise initializeGeofencing takes its
        // stop-service branch.
        isGeofencingEnabled = true;
    }


    /**
     * Helper to make sure geofences are fetched only once
     */
    public void setGeofenceInitialized(boolean geofenceInitialized) {
        // Only called from the geofence response handler below.
        this.isGeofenceInitialized = geofenceInitialized;
    }

    @Override
    public void onResult(Status status) {

    }

    /**
     * Starts the poll service and requests geofences, or stops the service when geofencing is not applicable.
     */
    private void initializeGeofencing() {
        try {
            // Example: enabled true, initialized false, one stored location gives a service start
            // and a request; if any of the three fails, the service is stopped instead.
            if (isGeofencingEnabled && !isGeofenceInitialized && mInsiderModel.getLocationSize() > 0) {
                mApplicationContext.startService(new Intent(mApplicationContext, InsiderPollService.class));
                // If filling this object throws, the request is still sent with whatever fields
                // were added.
                final JSONObject jsonObject = new JSONObject();
                try {
                    final JSONObject currentLocation = new JSONObject();
                    currentLocation.put("latitude", mInsiderModel.getLatitude());
                    currentLocation.put("longitude", mInsiderModel.getLongitude());
                    jsonObject.put("user_location", currentLocation);
                    jsonObject.put("partner_name", Config.partnerName);
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
                new AsyncTask<JSONObject, Void, String>() {
                    @Override
                    protected String doInBackground(JSONObject... jsonObjects) {
                        // The endpoint is resolved by StaticUtils.getSessionUrl from these three
                        // keys, on the background thread along with the request itself.
                        final String geofenceUrl = StaticUtils.getSessionUrl(
                                mApplicationContext, "insider_custom_endpoint",
                                "insider_custom_geofences", "insider_get_geofences");
                        return StaticUtils.startRequest(geofenceUrl, jsonObjects[0], mApplicationContext, false, RequestType.GEOFENCE_GET);
                    }

                    @Override
                    protected void onPostExecute(String response) {
                        super.onPostExecute(response);
                        try {
                            // A null result from validateJson ends handling; a missing "geofences"
                            // key throws JSONException, which is logged.
                            final JSONObject data = StaticUtils.validateJson(response);
                            if (data != null) {
                                // An empty array leaves the initialized flag false, so the next
                                // connection asks again.
                                if (data.getJSONArray("geofences").length() != 0) {
                                    // The flag is set before saving, so a failed database write is
                                    // not retried by a later initializeGeofencing call.
                                    setGeofenceInitialized(true);
                                    populateGeofence(data.getJSONArray("geofences"));
                                }
                            }
                        } catch (JSONException e) {
                            Insider.Instance.putLog(e);
                        }
                    }
                }.execute(jsonObject);
            } else {
                try {
                    mApplicationContext.stopService(new Intent(mApplicationContext, InsiderPollService.class));
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Save geofencing regions in database
     */
    private void populateGeofence(JSONArray jsonArray) {
        try {
            // A fresh helper per call; populateLocation replaces the stored set with this array.
            LocationDatabaseHelper locationDatabase = new LocationDatabaseHelper(mApplicationContext);
            locationDatabase.populateLocation(jsonArray);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }
}
