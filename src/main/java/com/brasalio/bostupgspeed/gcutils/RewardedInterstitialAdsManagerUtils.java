/*
 * Loads a rewarded ad and shows it as soon as it arrives, building a fresh ad request for each
 * call. showRewarded covers the screen with a transparent, non-cancelable dialog first and closes
 * it on load failure, after calling show, and on each full-screen callback. loadRewarded opens no
 * dialog, sets no full-screen callback, and only logs a failed load. The dialog lives in a static
 * field, so a later showDialog closes the one before it.
 */
package com.brasalio.bostupgspeed.gcutils;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.brasalio.bostupgspeed.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedInterstitialAdsManagerUtils {

    private static final String TAG = "Rewardapp";
    private static Dialog dialogTransparent;
    private static RewardedAd mRewardedAd;

    /**
     * Shows the ad on load without touching the dialog; a failure is only logged and nothing else
     * happens.
     */
    public static void loadRewarded(Activity activity, int adId, OnUserEarnedRewardListener userEarnedRewardListener) {
        AdManagerAdRequest adManagerAdRequest = new AdManagerAdRequest.Builder().build();
        RewardedAd.load(activity, activity.getString(adId),
                adManagerAdRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                        mRewardedAd.show(activity, userEarnedRewardListener);
                    }
                });
    }

    public static void showRewarded(Activity activity, int adId, OnUserEarnedRewardListener userEarnedRewardListener) {
        showDialog(activity);
        // A new request per call, unlike the shared static request kept by
        // RewardedAdsManagerUtils.
        AdManagerAdRequest adManagerAdRequest = new AdManagerAdRequest.Builder().build();
        RewardedAd.load(activity, activity.getString(adId),
                adManagerAdRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        dismissDialog(dialogTransparent);
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                        // Called straight from the load callback, so the ad opens as soon as
                        // loading ends and the reward arrives through the listener.
                        mRewardedAd.show(activity, userEarnedRewardListener);
                        dismissDialog(dialogTransparent);
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(TAG, "Ad was shown.");
                                dismissDialog(dialogTransparent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d(TAG, "Ad failed to show.");
                                dismissDialog(dialogTransparent);
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad was dismissed.");
                                dismissDialog(dialogTransparent);
                            }
                        });
                    }
                });
    }

    /**
     * Each call replaces the static reference, so a dialog from an earlier call that is still
     * showing is closed first.
     */
    public static void showDialog(Activity activity) {
        dismissDialog(dialogTransparent);
        // Theme_Black gives a full-screen window whose background is then made transparent, so the
        // dialog blocks touches without hiding the screen.
        dialogTransparent = new Dialog(activity, android.R.style.Theme_Black);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_remove_border, null);
        dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTransparent.getWindow().setBackgroundDrawableResource(R.color.transparent1);
        dialogTransparent.setContentView(view);
        // Neither back nor outside touches close it; only dismissDialog does.
        dialogTransparent.setCancelable(false);
        dialogTransparent.show();
    }

    /**
     * Safe on null or an already closed dialog, so the several callbacks that call it in turn only
     * close it once.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
