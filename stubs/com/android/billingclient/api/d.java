// A stand-in for the billing library (Google Play Billing), written because it can't be had here; it never charges.
// A billing result: a() is the response code, 0 = OK, 1 = user cancelled.
package com.android.billingclient.api;

public class d {
    private final int code;

    public d(int code) { this.code = code; }

    public int a() { return code; }
}
