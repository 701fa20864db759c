// A stand-in for the billing library (Google Play Billing), written because it can't be had here; it never charges.
// Purchase flow parameters.
package com.android.billingclient.api;

public class c {
    final SkuDetails sku;

    private c(SkuDetails sku) { this.sku = sku; }

    public static a b() { return new a(); }

    public static class a {
        private SkuDetails sku;
        public a b(SkuDetails s) { sku = s; return this; }
        public c a() { return new c(sku); }
    }
}
