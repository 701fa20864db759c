// A stand-in for the billing library (Google Play Billing), written because it can't be had here; it never charges.
// The details of one SKU: i() the id, f() the price text.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    /**
     * Takes the id and price as they are, where the library's SkuDetails is built from a JSON
     * string.
     */
    public SkuDetails(String sku, String price) { this.sku = sku; this.price = price; }

    public String i() { return sku; }

    public String f() { return price; }
}
