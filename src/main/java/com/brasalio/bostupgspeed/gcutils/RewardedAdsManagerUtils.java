/*
 * Loads a rewarded ad and shows it the moment it arrives; no ad is kept for later. showRewarded
 * first covers the screen with a transparent, non-cancelable dialog, and every outcome, whether a
 * failed load, the show call, or a full-screen callback, closes it again through dismissDialog.
 * The dialog and the ad request sit in static fields shared by both load paths, so loadRewarded
 * also closes a dialog that showRewarded left open. The user's reward reaches the caller through
 * the listener passed to show().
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

public class RewardedAdsManagerUtils {

    private static final String TAG = "Rewardapp";
    private static Dialog dialogTransparent;
    private static RewardedAd mRewardedAd;
    private static AdManagerAdRequest adRequest;

    /**
     * Opens no dialog of its own, yet its callbacks dismiss whatever dialog the static field
     * holds.
     */
    public static void loadRewarded(Activity activity, int adId, OnUserEarnedRewardListener userEarnedRewardListener) {
        adRequest = new AdManagerAdRequest.Builder().build();
        RewardedAd.load(activity, activity.getString(adId),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        dismissDialog(dialogTransparent);
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                        // Shown right away on the same activity the load started from; the
                        // listener is called if the user earns the reward.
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
                                // On this path the ad reference is dropped after dismissal; the
                                // showRewarded path keeps it.
                                mRewardedAd = null;
                                dismissDialog(dialogTransparent);
                            }
                        });
                    }
                });
    }

    public static void showRewarded(Activity activity, int adId, OnUserEarnedRewardListener userEarnedRewardListener) {
        showDialog(activity);

        // Built only once, then reused by later calls, including one left by loadRewarded.
        if(adRequest == null) {
            adRequest = new AdManagerAdRequest.Builder().build();
        }

        RewardedAd.load(activity, activity.getString(adId),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        dismissDialog(dialogTransparent);
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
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
     * Puts up a blocking dialog while the ad loads.
     */
    public static void showDialog(Activity activity) {
        // Each call replaces the static reference, so a dialog from an earlier call that is still
        // showing is closed first, or nothing could reach it any more.
        dismissDialog(dialogTransparent);
        // Theme_Black makes the dialog full screen; the window background is then set to a
        // transparent colour resource so the activity stays visible beneath it.
        dialogTransparent = new Dialog(activity, android.R.style.Theme_Black);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_remove_border, null);
        dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTransparent.getWindow().setBackgroundDrawableResource(R.color.transparent1);
        dialogTransparent.setContentView(view);
        // Back and outside touches cannot close it; only dismissDialog does.
        dialogTransparent.setCancelable(false);
        dialogTransparent.show();
    }

    /**
     * Tolerates null and dialogs that are not showing, so callbacks may call it repeatedly:
     * onAdLoaded closes the dialog, and the later onAdShowedFullScreenContent call finds it closed
     * and does nothing.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
