/*
 * Plain holder of one stored geofence region, filled through setters; each field keeps its default
 * of zero or null until set.
 */
package com.pelteno.insider.models;

/**
 * A stored geofence region, as LocationDatabaseHelper.getAllLocations gives it.
 */
public class LocationModel {
    private String identifier;
    /**
     * An int, not a boolean; nothing shown here gives its values a meaning.
     */
    private int isEntered;
    private int radius;
    private double latitude;
    private double longitude;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getIsEntered() {
        return isEntered;
    }

    public void setIsEntered(int isEntered) {
        this.isEntered = isEntered;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
