/* Stand-in for the Google Mobile Ads SDK (not served here): loads always succeed, show() runs the callbacks. See README. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
