package com.pelteno.insider.models;

import java.util.Map;

/**
 * An analytics event kept until the analytics client is ready: a name alone, or a sales event
 * with its segmentation, count and sale amount.
 */
public class Event {
    private String event;
    private Map<String, String> segmentation;
    private int i;
    private double saleAmount;

    public Event(String event) {
        this.event = event;
    }

    public Event(String event, Map<String, String> segmentation, int i, double saleAmount) {
        this.event = event;
        this.segmentation = segmentation;
        this.i = i;
        this.saleAmount = saleAmount;
    }

    public String getEvent() {
        return event;
    }

    public Map<String, String> getSegmentation() {
        return segmentation;
    }

    public int getI() {
        return i;
    }

    public double getSaleAmount() {
        return saleAmount;
    }
}
