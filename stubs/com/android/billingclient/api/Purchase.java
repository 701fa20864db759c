// A stand-in for the billing library (Google Play Billing), written because it can't be had here; it never charges.
// A purchase, built from its JSON: {"productIds":["removeads"] (or "productId"), "purchaseState":1,
// "purchaseToken":"...", "acknowledged":false}. purchaseState 1 = purchased (the default).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final List<String> skus = new ArrayList<>();
    private final int state;
    private final String token;
    /**
     * Acknowledging through this client sets this field on the same object, whereas the library's
     * Purchase never changes after it is built.
     */
    boolean acknowledged;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        JSONArray ids = o.optJSONArray("productIds");
        if (ids != null) for (int i = 0; i < ids.length(); i++) skus.add(ids.getString(i));
        if (o.has("productId")) skus.add(o.getString("productId"));
        state = o.optInt("purchaseState", 1);
        token = o.optString("purchaseToken");
        acknowledged = o.optBoolean("acknowledged");
    }

    public List<String> e() { return skus; }

    public int b() { return state; }

    public boolean f() { return acknowledged; }

    public String c() { return token; }
}
