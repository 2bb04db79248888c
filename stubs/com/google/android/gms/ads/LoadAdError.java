/* Stand-in for the Google Mobile Ads SDK (not served here): loads always succeed, show() runs the callbacks. See README. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
