// Stand-in for the Yandex ads SDK's video listener type (d), written here because that code can't be had.
package com.yandex.mobile.ads.exo.video;

public interface d {
}
