package com.jalralin.instashot.entity;

/**
 * A membership product of the app server's list: its id, store tag (e.g.
 * com.jalralin.instashot.vip.yearly), name and price.
 */
public class Product {
    private int id;
    private String productTag;
    private String productName;
    private double price;

    public int getId() {
        return id;
    }

    public String getProductTag() {
        return productTag;
    }

    public String getProductName() {
        return productName;
    }

    public double getPrice() {
        return price;
    }
}
