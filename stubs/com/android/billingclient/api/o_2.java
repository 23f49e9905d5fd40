package com.android.billingclient.api;

/**
 * Stand-in for a Play Billing product type, under the name the code imports it by. The billing
 * stand-in lists no products, so none is ever made.
 */
public class o_2 {
}
