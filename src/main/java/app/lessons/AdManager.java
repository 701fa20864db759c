/*
 * Gates every ad on a static adsRemoved flag, which initialize reads from three preference stores,
 * and drives Appodeal interstitials and banners plus AdMob app-open ads. initialize must run
 * first: its Appodeal completion sets initialized and starts the first app-open load, and
 * showBanner and showAppOpenAd do nothing until then. App-open state lives in shared static
 * fields: appOpenAd holds one loaded ad, appOpenLoading blocks overlapping loads, and dismissing
 * or failing to show clears both and requests the next ad.
 */
package app.lessons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.NonNull;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.renvenia.MyApplication;
import com.renvenia.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AdManager {
    /**
     * Set only by onAppodealInitialized; showBanner and showAppOpenAd return early while it is
     * false.
     */
    private static boolean initialized = false;
    /**
     * Public and static, so other code can set it; once true, initialize stops reading preferences
     * and the show and load methods return without reaching the ad SDKs.
     */
    public static boolean adsRemoved = false;
    private static AppOpenAd appOpenAd = null;
    /**
     * True from the moment a load request is issued until one of its load callbacks runs.
     */
    private static boolean appOpenLoading = false;

    public interface AdCallback {
        void onShown();
        void onClose();
    }

    public static void showInterstitial(Activity activity, AdCallback callback) {
        // With ads removed neither onShown nor onClose is ever called, so callers must not wait on
        // onClose to continue.
        if (adsRemoved) {
            return;
        }
        // A new listener is registered on every call, so only the callback passed here is notified
        // for this display.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
            }

            @Override
            public void onInterstitialFailedToLoad() {
            }

            @Override
            public void onInterstitialShown() {
                if (callback != null) {
                    callback.onShown();
                }
            }

            @Override
            public void onInterstitialShowFailed() {
            }

            @Override
            public void onInterstitialClicked() {
            }

            @Override
            public void onInterstitialClosed() {
                if (callback != null) {
                    callback.onClose();
                }
                // Dropping the listener after close keeps a later interstitial from reaching this
                // caller's callback.
                Appodeal.setInterstitialCallbacks(null);
            }

            @Override
            public void onInterstitialExpired() {
            }
        });
        Appodeal.show(activity, Appodeal.INTERSTITIAL);
    }

    public interface InitCallback {
        void onInitialized();
    }

    /**
     * Reads the "removeads" key from the context's "removeads" store, the application's
     * "removeads" store, then "MyLessonsFile", and stops at the first true. For example, if only
     * MyLessonsFile holds true, the first two reads give false and the third sets the flag. An
     * exception is printed and the flag keeps whatever was already read. With ads removed the
     * callback is never called.
     */
    public static void initialize(Context context, InitCallback callback) {
        try {
            if (!adsRemoved) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("removeads", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    adsRemoved = sharedPreferences.getBoolean("removeads", false);
                }
            }
            if (!adsRemoved) {
                SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("removeads", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    adsRemoved = sharedPreferences.getBoolean("removeads", false);
                }
            }
            if (!adsRemoved) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    adsRemoved = sharedPreferences.getBoolean("removeads", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adsRemoved) return;

        // The OR of the two type constants requests interstitial and banner support in one
        // initialization; the callback runs after Appodeal completes.
        Appodeal.initialize((Activity) context, "YOUR_APPODEAL_APP_KEY", Appodeal.INTERSTITIAL | Appodeal.BANNER,
                (consent) -> onAppodealInitialized(context, callback, consent));
    }

    /**
     * The SDK is marked ready before the first app-open load starts, and the caller is notified
     * only after that load has been requested.
     */
    private static void onAppodealInitialized(Context context, InitCallback callback, java.util.List consent) {
        initialized = true;
        loadAppOpenAd(context);
        if (callback != null)
            callback.onInitialized();
    }

    /**
     * Uses the given view as the banner slot, or docks the banner at the bottom when the view is
     * null. With ads removed the view is made INVISIBLE, which keeps its layout space. Any
     * Throwable is caught and printed.
     */
    public static void showBanner(Activity activity, View bannerView) {
        try {
            if (!adsRemoved) {
                if (initialized) {
                    if (bannerView != null) {
                        Appodeal.setBannerViewId(bannerView.getId());
                        Appodeal.show(activity, Appodeal.BANNER_VIEW);
                    } else {
                        Appodeal.show(activity, Appodeal.BANNER_BOTTOM);
                    }
                }
            } else {
                bannerView.setVisibility(View.INVISIBLE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    public static void loadAppOpenAd(Context context) {
        // appOpenLoading stops a second request while one is in flight.
        if (adsRemoved || appOpenLoading)
            return;
        try {
            String adUnitId = "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID";
            AppOpenAd.load(context, adUnitId, new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            super.onAdLoaded(ad);
                            appOpenAd = ad;
                            appOpenLoading = false;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            appOpenLoading = false;
                        }
                    });
            // Set only after load() returns without throwing, so a thrown error leaves the flag
            // false and a later call can try again.
            appOpenLoading = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cached ad if one is loaded; otherwise it only requests one, so a later call can
     * show it.
     */
    public static void showAppOpenAd(Activity activity) {
        if (adsRemoved || !initialized)
            return;
        if (appOpenAd != null) {
            try {
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Clearing both fields before reloading lets loadAppOpenAd proceed at
                        // once, so the next ad is fetched as soon as this one closes.
                        appOpenAd = null;
                        appOpenLoading = false;
                        loadAppOpenAd(activity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        appOpenAd = null;
                        appOpenLoading = false;
                        loadAppOpenAd(activity);
                    }
                });
                appOpenAd.show(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loadAppOpenAd(activity);
        }
    }

    /**
     * findViewById returns null when the current layout has no such view, and showBanner then
     * docks the banner at the bottom.
     */
    public static void showActivityBanner(Activity activity) {
        // layout id of the banner container view
        showBanner(activity, activity.findViewById(R.id.banner));
    }
}
