/*
 * Tests geofencing. Regions arrive in the /geofences reply and are stored by
 * LocationDatabaseHelper with an entered flag, and InsiderPollService updates that flag as the
 * simulated GPS position moves. setUp turns on the GPS provider and puts the device at the centre
 * of the "store" region, so location reads see that fix from the start. tearDown resets the static
 * Config fields for partner, location and polling, and halts Countly, so one test's settings do
 * not reach the next. The database helper is built on the Robolectric application, which is fresh
 * for each test.
 */
package com.pelteno.insider.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pelteno.insider.Config;
import com.pelteno.insider.Insider;
import com.pelteno.insider.TestServer;
import com.pelteno.insider.models.LocationModel;
import com.pelteno.insider.services.InsiderPollService;
import com.vellaren.klikindomaret.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ly.count.android.sdk.Countly;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * The two regions' centres are about 15 km apart and their radii are far smaller, so a device
     * at one centre is inside only that region.
     */
    private static final String REGIONS = "[{\"identifier\":\"store\",\"radius\":200,\"latitude\":-6.2,\"longitude\":106.8},"
            + "{\"identifier\":\"mall\",\"radius\":100,\"latitude\":-6.3,\"longitude\":106.9}]";
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationDatabaseHelper database = new LocationDatabaseHelper(app);

    @Before
    public void setUp() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        moveDeviceTo(-6.2, 106.8);
    }

    @After
    public void tearDown() {
        Countly.sharedInstance().halt();
        Config.partnerName = "";
        Config.isLocationEnabled = false;
        Config.pollingGeofence = 0;
    }

    /**
     * Feeds a fix stamped with the current time to the shadow LocationManager, which passes it to
     * listeners and keeps it as the last known location.
     */
    private void moveDeviceTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Collects the identifiers whose entered flag is 1, sorted and comma-joined, so the whole
     * state can be compared with one string such as "mall".
     */
    private String entered() {
        List<String> entered = new ArrayList<>();
        for (LocationModel region : database.getAllLocations()) {
            if (region.getIsEntered() == 1) {
                entered.add(region.getIdentifier());
            }
        }
        Collections.sort(entered);
        return String.join(",", entered);
    }

    /** The device's geocoder: every location is in Jakarta. */
    @Implements(Geocoder.class)
    public static class JakartaGeocoder {
        /**
         * Used only by tests that list this shadow: reverse geocoding returns one address with
         * admin area Jakarta and country Indonesia, whatever the coordinates.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAdminArea("Jakarta");
            address.setCountryName("Indonesia");
            return Collections.singletonList(address);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = JakartaGeocoder.class)
    public void sessionStartStoresTheLocationAndTheGeofencesOnlyWithThePermission() throws Exception {
        // Location is switched on before init, and the first session runs without the
        // fine-location permission, so it must store no region.
        Config.isLocationEnabled = true;
        try (TestServer server = new TestServer()) {
            Insider.Instance.init(app, "partner");
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            screen.pause().stop();
            assertEquals(0, database.getAllLocations().size());

            // An empty geofence list lets the next connection ask again.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            server.answer("/geofences", "{\"geofences\":[]}");
            screen.restart();
            // restart opens a second session with the permission granted. Its /geofences body
            // carries the partner name and the setUp position.
            JSONObject asked = new JSONObject(server.await("/geofences", "")[2]);
            screen.pause().stop();
            assertEquals("partner", asked.getString("partner_name"));
            assertEquals("-6.2", asked.getJSONObject("user_location").getString("latitude"));
            // The following /session/stop body must carry the address from JakartaGeocoder
            // together with the coordinates.
            JSONObject location = new JSONObject(server.await("/session/stop", "Jakarta")[2]).getJSONObject("user_location");
            assertEquals("Indonesia", location.getString("country"));
            assertEquals("106.8", location.getString("longitude"));

            // With regions in the reply, the third session stores both. The count of 2 shows that
            // /geofences was asked once in each permitted session and not at all in the first one.
            server.answer("/geofences", "{\"geofences\":" + REGIONS + "}");
            screen.restart();
            TestServer.waitUntil(() -> database.getAllLocations().size() == 2);
            assertEquals(2, server.find("/geofences", "").size());
        }
    }

    @Test
    public void regionStoreMarksAndSweeps() throws Exception {
        // doEnter and doExit set and clear the flag by identifier, leaving only store entered.
        database.populateLocation(new JSONArray(REGIONS));
        database.doEnter("store");
        database.doEnter("mall");
        database.doExit("mall");
        assertEquals("store", entered());

        // A kept region keeps its state, a new one starts not entered, a missing one is deleted.
        database.populateLocation(new JSONArray("[{\"identifier\":\"store\",\"radius\":1,\"latitude\":0,\"longitude\":0},"
                + "{\"identifier\":\"park\",\"radius\":50,\"latitude\":-6.1,\"longitude\":106.7}]"));
        assertEquals("store", entered());
        assertTrue(database.checkLocation("park"));
        assertFalse(database.checkLocation("mall"));
        // The new entry for store gave radius 1, yet the row still reads 200, so an existing
        // identifier is not overwritten; get(0) relies on store being listed first.
        assertEquals(200, database.getAllLocations().get(0).getRadius());

        // An entry missing a field leaves every stored region in place.
        database.populateLocation(new JSONArray("[{\"identifier\":\"lake\"}]"));
        // The two rows are store and park, so the malformed entry stops the update before any
        // sweep.
        assertEquals(2, database.getAllLocations().size());
    }

    @Test
    public void pollServiceFollowsTheDeviceInAndOutOfRegions() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        database.populateLocation(new JSONArray(REGIONS));
        // Set before the service starts. The test later advances the main looper by 5 seconds per
        // move and expects that to cover a poll at this setting.
        Config.pollingGeofence = 5;
        // Starting the service checks the position at once: the device is at the store centre, so
        // store is entered before any time passes.
        ServiceController<InsiderPollService> service = Robolectric.buildService(InsiderPollService.class).create().startCommand(0, 1);
        assertEquals("store", entered());

        // At the mall centre, after 5 seconds of looper time, store must be exited and mall
        // entered.
        moveDeviceTo(-6.3, 106.9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("mall", entered());

        // After destroy, polling must stop: a move to 0,0, outside both regions, leaves mall still
        // entered.
        service.destroy();
        moveDeviceTo(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("mall", entered());
    }
}
