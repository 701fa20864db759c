// A stand-in for the Appodeal ads SDK's public calls, written because it can't be had here; it shows no ads.
// Plain: initialize calls back with no errors, an interstitial show reports shown then closed,
// banner calls are recorded for tests to read.
package com.appodeal.ads;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;

public class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int BANNER = 2;
    public static final int BANNER_BOTTOM = 4;
    public static final int BANNER_VIEW = 8;

    public interface InitCallback { void onInitializationFinished(List<?> errors); }

    /** Read by tests: whether initialize ran, the last banner view id set, the last banner type shown (0 = none). */
    public static boolean initialized;
    public static int lastBannerViewId;
    public static int lastBannerShown;

    private static InterstitialCallbacks interstitialCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes, InitCallback callback) {
        initialized = true;
        if (callback != null) callback.onInitializationFinished(new ArrayList<>());
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) { interstitialCallbacks = callbacks; }

    public static void setBannerViewId(int id) { lastBannerViewId = id; }

    /**
     * Returns nothing, unlike the SDK's boolean show. An interstitial reports shown and then
     * closed at once, loaded or not, and other types are only recorded.
     */
    public static void show(Activity activity, int adType) {
        if (adType == INTERSTITIAL) {
            InterstitialCallbacks cb = interstitialCallbacks;
            if (cb != null) {
                cb.onInterstitialShown();
                cb.onInterstitialClosed();
            }
        } else {
            lastBannerShown = adType;
        }
    }
}
