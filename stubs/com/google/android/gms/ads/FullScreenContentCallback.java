// A stand-in for AdMob's (Google Mobile Ads SDK) FullScreenContentCallback, written because the SDK can't be had here.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() { }

    public void onAdFailedToShowFullScreenContent(AdError adError) { }
}
