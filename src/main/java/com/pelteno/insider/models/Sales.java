/*
 * One purchased item, turned into a JSON object with title, price, currency and image_url keys.
 */
package com.pelteno.insider.models;

import com.pelteno.insider.Insider;

import org.json.JSONObject;

/**
 * One purchased item, sent in purchased_items.
 */
public class Sales {
    private String title;
    private float price;
    private String currency;
    private String imageUrl;

    public Sales(String title, float price, String currency, String imageUrl) {
        this.title = title;
        this.price = price;
        this.currency = currency;
        this.imageUrl = imageUrl;
    }

    public JSONObject getSalesJsonObject() {
        JSONObject salesJson = new JSONObject();
        try {
            salesJson.put("title", title);
            // The float widens to a double, so 19.99f is stored as 19.989999771118164.
            salesJson.put("price", price);
            salesJson.put("currency", currency);
            salesJson.put("image_url", imageUrl);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return salesJson;
    }
}
