package com.pelteno.insider.models;

import java.util.Map;

/**
 * An analytics event kept until the analytics client is ready: a name alone, or a sales event
 * with its segmentation, count and sale amount.
 */
public class Event {
    private String event;
    private Map<String, String> segmentation;
    private int count;
    private double saleAmount;

    public Event(String event) {
        this.event = event;
    }

    public Event(String event, Map<String, String> segmentation, int count, double saleAmount) {
        this.event = event;
        this.segmentation = segmentation;
        this.count = count;
        this.saleAmount = saleAmount;
    }

    public String getEvent() {
        return event;
    }

    public Map<String, String> getSegmentation() {
        return segmentation;
    }

    public int getCount() {
        return count;
    }

    public double getSaleAmount() {
        return saleAmount;
    }
}
