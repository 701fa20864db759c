// A stand-in for AdMob's (Google Mobile Ads SDK) AdRequest, written because the SDK can't be had here.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() { }

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
