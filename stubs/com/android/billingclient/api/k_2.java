package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing product-details type, under the name the code imports it by. The
 * billing stand-in lists no products, so none is ever made.
 */
public class k_2 {
}
