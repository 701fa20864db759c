// A stand-in for the billing library (Google Play Billing), written because it can't be had here; it never charges.
// The billing client: connects, answers SKU queries with a price, answers every purchase flow unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import app.lessons.ql0;
import app.lessons.r0;
import app.lessons.x4;
import java.util.ArrayList;
import java.util.List;

public class a {
    public interface SkuListener { void a(d result, List<SkuDetails> list); }
    public interface PurchasesListener { void a(d result, List<Purchase> list); }
    public interface AckListener { void a(d result); }

    private static final List<Purchase> added = new ArrayList<>();
    private final ql0 listener;

    private a(ql0 listener) { this.listener = listener; }

    /** For tests only: a purchase the purchases query will report. */
    public static void addPurchase(Purchase p) { added.add(p); }

    /** For tests only: forgets the purchases added. */
    public static void clearPurchases() { added.clear(); }

    public static Builder e(Context context) { return new Builder(); }

    public static class Builder {
        private ql0 listener;
        public Builder c(ql0 l) { listener = l; return this; }
        public Builder b() { return this; }
        public a a() { return new a(listener); }
    }

    /**
     * Calls back with code 0 before returning, where the library's client connects in the
     * background and calls back later.
     */
    public void j(x4 state) { state.a(new d(0)); }

    public void b() { }

    public void i(e params, SkuListener l) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) list.add(new SkuDetails(sku, "$0.99"));
        l.a(new d(0), list);
    }

    /**
     * Ignores the type and reports every added purchase, where the library's query returns only
     * purchases of the type asked for.
     */
    public void h(String type, PurchasesListener l) { l.a(new d(0), new ArrayList<>(added)); }

    /** Never charges: the purchases listener hears "billing unavailable" (3) and no purchase. */
    public d d(Activity activity, c params) {
        d unpaid = new d(3);
        if (listener != null) listener.a(unpaid, null);
        return unpaid;
    }

    public void a(r0 params, AckListener l) {
        int code = 6;
        for (Purchase p : added) {
            if (p.c().equals(params.token)) { p.acknowledged = true; code = 0; }
        }
        l.a(new d(code));
    }
}
