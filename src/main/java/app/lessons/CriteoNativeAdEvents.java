/*
 * Groups static hooks for native ad events: load, click, error, impression and leaving the app.
 * Each takes the CriteoNativeAdListener concerned, and the error hook also carries a non-null
 * CriteoErrorCode.
 */
package app.lessons;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.advancednative.CriteoNativeAdListener;

public final class CriteoNativeAdEvents {
	@UiThread
	public static void onAdLoaded(CriteoNativeAdListener listener) {
	}

	@UiThread
	public static void onAdClicked(CriteoNativeAdListener listener) {
	}

	@UiThread
	public static void onAdError(CriteoNativeAdListener listener, @NonNull CriteoErrorCode errorCode) {
	}

	@UiThread
	public static void onAdImpression(CriteoNativeAdListener listener) {
	}

	@UiThread
	public static void onAdLeftApplication(CriteoNativeAdListener listener) {
	}
}
