// Stand-in for the Yandex ads SDK's decoder counters type (pj), written here because that code can't be had.
package com.yandex.mobile.ads.impl;

public final class pj {
}
