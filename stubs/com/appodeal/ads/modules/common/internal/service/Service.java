// Stand-in for the ads SDK's Service type, written here because that code can't be had.
package com.appodeal.ads.modules.common.internal.service;

public interface Service<O extends ServiceOptions> {
}
