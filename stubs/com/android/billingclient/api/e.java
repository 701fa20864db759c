// A stand-in for the billing library (Google Play Billing), written because it can't be had here; it never charges.
// SKU details query parameters.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class e {
    final List<String> skus;
    final String type;

    private e(List<String> skus, String type) { this.skus = skus; this.type = type; }

    public static a c() { return new a(); }

    public static class a {
        private List<String> skus = new ArrayList<>();
        private String type;
        public a b(List<String> s) { skus = new ArrayList<>(s); return this; }
        public a c(String t) { type = t; return this; }
        public e a() { return new e(skus, type); }
    }
}
