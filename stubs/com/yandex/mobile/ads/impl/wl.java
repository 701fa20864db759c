// Stand-in for the Yandex ads SDK's internal class wl, written here because that code can't be had.
package com.yandex.mobile.ads.impl;

public final class wl {
    /** How many times this class was initialized (once per class loader). */
    public static int initCount;

    public static final wl a = new wl();

    private wl() {
        initCount++;
    }
}
