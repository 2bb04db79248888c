/*
 * Loads one interstitial ad into a static field and shows it later on request. The ad unit comes
 * from a string resource id resolved with the given Context. showInterstitialAd shows the stored
 * ad only if a load has finished, and drops the reference once the ad appears, so each loaded ad
 * is shown once and a new load is needed before the next show.
 */
package com.brasalio.bostupgspeed.gcutils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

public class InterstitialAdsManagerUtils {

    private static AdManagerInterstitialAd mInterstitialAd;
    private static AdManagerAdRequest adRequest;


    /**
     * adId is a string resource id; its text is the ad unit passed to the SDK.
     */
    public static void loadInterstitialAd(Context context, int adId) {
        adRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd.load(context, context.getString(adId), adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("TAG", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("TAG", loadAdError.getMessage());
                        // A failed load clears any earlier ad too, so the next show call only
                        // logs.
                        mInterstitialAd = null;
                    }

                });
    }

    public static void showInterstitialAd(Activity activity) {

        // While a load is still pending or after it failed, nothing is shown.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdShowedFullScreenContent() {
                    // Cleared as the ad appears, so a second show call does nothing until another
                    // load succeeds.
                    mInterstitialAd = null;
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                }
            });
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }


}
