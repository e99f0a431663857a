package com.pelteno.insider.config;

/**
 * The kind of each request sent with StaticUtils.startRequest; it decides what is kept when the
 * server cannot be reached.
 */
public enum RequestType {
    STOP,
    EXCEPTION,
    GDPR_SET,
    DEVICE_TOKEN,
    RECOMMENDATION,
    PROOF,
    GEOFENCE_GET
}
