/*
 * Stores geofence regions in a single SQLite table, each row holding an identifier, an entered
 * flag, an active flag, a radius and coordinates. populateLocation syncs the table with a server
 * list in a mark-and-sweep pass over the active column, using addLocation to insert or reactivate
 * each entry. doEnter and doExit toggle the entered flag, and getAllLocations reads rows back as
 * LocationModel objects. Each public method opens and closes its own database handle, and errors
 * are logged rather than thrown.
 */
package com.pelteno.insider.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelteno.insider.Insider;
import com.pelteno.insider.models.LocationModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Table name concatenated into every SQL string below.
     */
    private String TABLE_LOCATION = "location";
    /**
     * Order matters, because addLocation and getAllLocations index this array by position;
     * "active" is not listed, so it is never read back into a LocationModel.
     */
    private final String[] COLUMNS = {
            "identifier",
            "is_entered",
            "radius",
            "latitude",
            "longitude"
    };
    /**
     * The schema does not make identifier unique; addLocation keeps one row per identifier by
     * checking with checkLocation first.
     */
    private String createLocationTable = "create table if not exists "
            + TABLE_LOCATION
            + " (id integer primary key autoincrement, "
            + "identifier text,"
            + "is_entered integer,"
            + "active integer,"
            + "radius integer,"
            + "latitude real,"
            + "longitude real)";
    /**
     * No IF NOT EXISTS here, so these indexes are only created after the table has just been
     * created or dropped.
     */
    private final String createIsEnteredIndex = "CREATE INDEX isenteredindex ON location(is_entered)";
    private final String createIdentifierIndex = "CREATE INDEX identifierindex ON location(identifier)";

    public LocationDatabaseHelper(Context context) {
        // Database version 1; changing it runs onUpgrade or onDowngrade, which drop every stored
        // region.
        super(context, "insiderLocationDatabase", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL(createLocationTable);
            sqLiteDatabase.execSQL(createIsEnteredIndex);
            sqLiteDatabase.execSQL(createIdentifierIndex);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Dropping the table also drops its indexes, so the CREATE INDEX statements in
            // onCreate succeed again.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
            onCreate(db);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
            onCreate(sqLiteDatabase);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Add a new row to the database, or reactivate the existing one
     */
    public void addLocation(String identifier, int radius, double latitude, double longitude) {
        try {
            // checkLocation also returns false when it fails, which leads to an insert.
            if (!checkLocation(identifier)) {
                SQLiteDatabase database = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(COLUMNS[0], identifier);
                // New rows start outside the region (is_entered 0) and active.
                values.put(COLUMNS[1], 0);
                values.put("active", 1);
                values.put(COLUMNS[2], radius);
                values.put(COLUMNS[3], latitude);
                values.put(COLUMNS[4], longitude);
                database.insert(TABLE_LOCATION, null, values);
                database.close();
            } else {
                // Only the active flag changes here; the stored radius, coordinates and is_entered
                // stay as they were.
                executeSql("UPDATE " + TABLE_LOCATION + " SET active = 1 WHERE identifier = ?", new Object[]{identifier});
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Marks all stored locations inactive, adds or reactivates the given ones,
     * then deletes those left inactive.
     */
    public void populateLocation(final JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                final int arraySize = jsonArray.length();
                // An empty array leaves the table untouched rather than clearing it.
                if (arraySize > 0) {
                    // Mark phase. Example: stored A and B, server sends B and C; both are marked
                    // inactive, B is reactivated, C is inserted, and A is deleted below.
                    executeSql("UPDATE " + TABLE_LOCATION + " SET active = 0 WHERE active = 1");

                    for (int a = 0; a < arraySize; a++) {
                        // A missing or mistyped key throws to the catch, skipping the delete, so
                        // rows not yet reached stay inactive until the next call.
                        JSONObject jsonObject = jsonArray.getJSONObject(a);
                        addLocation(jsonObject.getString("identifier"),
                                jsonObject.getInt("radius"),
                                jsonObject.getDouble("latitude"),
                                jsonObject.getDouble("longitude"));
                    }

                    executeSql("DELETE FROM " + TABLE_LOCATION + " WHERE active = 0");
                }
            } catch (Exception e) {
                Insider.Instance.putLog(e);
            }
        }
    }


    /**
     * User is exiting from the region.
     *
     * @param identifier identifier name
     */
    public void doExit(String identifier) {
        try {
            // Updates every row with this identifier; an unknown identifier changes nothing.
            executeSql("UPDATE " + TABLE_LOCATION + " SET is_entered = 0 WHERE identifier = ?", new Object[]{identifier});
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public void doEnter(String identifier) {
        try {
            executeSql("UPDATE " + TABLE_LOCATION + " SET is_entered = 1 WHERE identifier = ?", new Object[]{identifier});
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Executes the given SQL statement on the writable database
     *
     * @param query sql query
     */
    public void executeSql(String query) {
        try {
            // No transaction is used, so each step of populateLocation commits on its own.
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Executes the given SQL statement with bound arguments
     */
    private void executeSql(String query, Object[] bindArgs) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query, bindArgs);
            db.close();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * To get all location saved.
     */
    public ArrayList<LocationModel> getAllLocations() {
        ArrayList<LocationModel> locationModelList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String locationQuery = "SELECT * FROM " + TABLE_LOCATION;
            Cursor cursor = db.rawQuery(locationQuery, null);

            // Returns an empty list when there are no rows or any step throws.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    LocationModel locationModel = new LocationModel();
                    locationModel.setIdentifier(cursor.getString(cursor.getColumnIndex(COLUMNS[0])));
                    locationModel.setIsEntered(cursor.getInt(cursor.getColumnIndex(COLUMNS[1])));
                    locationModel.setRadius(cursor.getInt(cursor.getColumnIndex(COLUMNS[2])));
                    locationModel.setLatitude(cursor.getDouble(cursor.getColumnIndex(COLUMNS[3])));
                    locationModel.setLongitude(cursor.getDouble(cursor.getColumnIndex(COLUMNS[4])));
                    locationModelList.add(locationModel);
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            db.close();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return locationModelList;
    }

    public boolean checkLocation(String identifier) {
        boolean found = false;
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            // LIMIT is appended to the selection, so at most one row is read per lookup.
            String query = "identifier = ? LIMIT 1";
            Cursor cursor = database.query(TABLE_LOCATION, COLUMNS, query, new String[]{identifier}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                found = true;
            }

            if (cursor != null) {
                cursor.close();
            }

            database.close();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return found;
    }
}
