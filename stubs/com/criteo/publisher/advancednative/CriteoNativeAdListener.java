// Stand-in for the Criteo SDK's CriteoNativeAdListener type, written here because that code can't be had.
package com.criteo.publisher.advancednative;

public interface CriteoNativeAdListener {
}
