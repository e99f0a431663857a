/*
 * Pairs a session's in-app log with its lead log; the arrays are kept as passed in, not copied.
 */
package com.pelteno.insider.models;

import org.json.JSONArray;

/**
 * The in-app log and lead log of a session.
 */
public class InappLog {
    private JSONArray inappLogArray;
    private JSONArray leadLogArray;

    public InappLog(JSONArray inappLogArray, JSONArray leadLogArray) {
        this.inappLogArray = inappLogArray;
        this.leadLogArray = leadLogArray;
    }

    public JSONArray getInappLogArray() {
        return inappLogArray;
    }

    public JSONArray getLeadLogArray() {
        return leadLogArray;
    }
}
