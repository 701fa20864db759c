// A stand-in for the billing library (Google Play Billing), written because it can't be had here; it never charges.
// The connection state listener: a(result) when set up, b() when disconnected.
package app.lessons;

import com.android.billingclient.api.d;

public interface x4 {
    void a(d result);
    void b();
}
