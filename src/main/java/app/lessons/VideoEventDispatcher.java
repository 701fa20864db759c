/*
 * Static hooks for video decoder and rendering events: decoder initialization, enabling and
 * disabling, input format changes, dropped frames, size changes and the first rendered frame. Each
 * takes videoListener as its first argument, followed by the event's details.
 */
package app.lessons;

import android.view.Surface;

import androidx.annotation.Nullable;

import com.yandex.mobile.ads.exo.Format;

public final class VideoEventDispatcher {
	public static void onDecoderInitialized(com.yandex.mobile.ads.exo.video.d videoListener, String decoderName,
											long initializedTimestampMs,
											long initializationDurationMs) {
	}

	public static void onInputFormatChanged(com.yandex.mobile.ads.exo.video.d videoListener, Format format) {
	}
	/**
	 * count frames were dropped over elapsedMs milliseconds.
	 */
	public static void onDroppedFrames(com.yandex.mobile.ads.exo.video.d videoListener, int count, long elapsedMs) {
	}

	/**
	 * Besides the pixel width and height, the rotation not yet applied and the pixel aspect ratio
	 * are passed through.
	 */
	public static void onVideoSizeChanged(com.yandex.mobile.ads.exo.video.d videoListener, int width, int height,
										  int unappliedRotationDegrees,
										  float pixelWidthHeightRatio) {
	}

	/**
	 * surface may be null.
	 */
	public static void onRenderedFirstFrame(com.yandex.mobile.ads.exo.video.d videoListener, @Nullable Surface surface) {
	}

	/**
	 * Enable and disable both receive the same counters type.
	 */
	public static void onDecoderEnabled(com.yandex.mobile.ads.exo.video.d videoListener,
										com.yandex.mobile.ads.impl.pj counters) {
	}

	public static void onDecoderDisabled(com.yandex.mobile.ads.exo.video.d videoListener,
										 com.yandex.mobile.ads.impl.pj counters) {
	}
}
