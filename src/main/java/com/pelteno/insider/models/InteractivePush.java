package com.pelteno.insider.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An interactive push: its type (0 carousel, 1 slider, 2 discovery) and its items' fields. It
 * rides in the tap intent, so it is Serializable.
 */
public class InteractivePush implements Serializable {
    private int interactivePushType;
    private ArrayList<HashMap<String, String>> mapList;

    public InteractivePush(int interactivePushType, ArrayList<HashMap<String, String>> mapList) {
        this.interactivePushType = interactivePushType;
        this.mapList = mapList;
    }

    public int getInteractivePushType() {
        return interactivePushType;
    }

    public ArrayList<HashMap<String, String>> getMapList() {
        return mapList;
    }
}
