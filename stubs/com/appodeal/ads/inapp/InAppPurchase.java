// Stand-in for the ads SDK's InAppPurchase type, written here because that code can't be had.
package com.appodeal.ads.inapp;

/**
 * Has no members, unlike the SDK's class.
 */
public class InAppPurchase {
}
