// A stand-in for the billing library (Google Play Billing), written because it can't be had here; it never charges.
// The purchases-updated listener.
package app.lessons;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d;
import java.util.List;

public interface ql0 {
    void a(d result, List<Purchase> purchases);
}
