// Stand-in for the Yandex ads SDK's Format type, written here because that code can't be had.
package com.yandex.mobile.ads.exo;

public final class Format {
}
