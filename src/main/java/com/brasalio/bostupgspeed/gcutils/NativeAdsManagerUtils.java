/*
 * Builds an AdLoader for one ad unit, sends a single request and returns at once. The loader's
 * callbacks then either fill the container with the inflated small layout or hide it.
 */
package com.brasalio.bostupgspeed.gcutils;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brasalio.bostupgspeed.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/**
 * Loads a native ad into a container, in the small native ad layout. The container is hidden when
 * the load fails.
 */
public class NativeAdsManagerUtils {

    /**
     * adUnitString is a string resource id; the ad unit itself is read with getString.
     */
    public static void loadSmallNativeAdvance(Activity activity, ViewGroup container, int adUnitString) {
        AdLoader adLoader = new AdLoader.Builder(activity, activity.getString(adUnitString))
                .forNativeAd(nativeAd -> {
                    // Inflated against the container for its layout params, but not attached,
                    // because it is added only after the container is emptied.
                    View adView = LayoutInflater.from(activity).inflate(R.layout.gc_native_ad_small, container, false);
                    TextView headline = adView.findViewById(R.id.ad_headline);
                    // The headline is the only ad field bound to the layout.
                    headline.setText(nativeAd.getHeadline());
                    // Clearing first makes a repeated load replace the old ad rather than add a
                    // second view.
                    container.removeAllViews();
                    container.addView(adView);
                    // Made visible again in case an earlier failure hid the container.
                    container.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("TAG", loadAdError.getMessage());
                        // GONE takes up no space, so a failed ad leaves no empty slot.
                        container.setVisibility(View.GONE);
                    }
                })
                .build();
        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }
}
