// A stand-in for AdMob's (Google Mobile Ads SDK) LoadAdError, written because the SDK can't be had here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
