/*
 * The constructor registers the manager for the lifecycle of every activity in the application and
 * starts the first ad load. Only the start and stop callbacks do work. They keep a count of
 * started activities and a flag for stops caused by a configuration change, and a start that takes
 * the count from 0 to 1 tries showAdIfAvailable. The full-screen callbacks clear the held ad once
 * it is dismissed or fails to show, then load the next one.
 */
package com.brasalio.bostupgspeed.gcutils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.brasalio.bostupgspeed.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Keeps an app-open ad loaded and shows it when the app comes to the front, that is when an
 * activity starts while none was started, but not after a stop for a configuration change (a
 * rotation); once it is dismissed the next one loads.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    /**
     * Null while a load is pending, after a failed load, and after the ad has been used.
     */
    private AppOpenAd appOpenAd;
    /**
     * Set once the ad is on screen, so a start during the ad does not show it a second time.
     */
    private boolean isShowingAd;
    private int startedActivities;
    private boolean stoppedForConfigurationChange;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    private void fetchAd() {
        // The ad unit id is read from a string resource.
        AppOpenAd.load(application, application.getString(R.string.adx_app_open), new AdManagerAdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        appOpenAd = null;
                    }
                });
    }

    private void showAdIfAvailable(Activity activity) {
        if (appOpenAd == null || isShowingAd) {
            return;
        }
        // A fresh callback is attached to each ad before it is shown.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show goes through the dismissal path, so the flag is cleared and a new
                // ad loads.
                onAdDismissedFullScreenContent();
            }
        });
        appOpenAd.show(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Trace: home stops the only activity (count 0, flag false), and returning starts it (0 to
        // 1), so the ad shows. A rotation stops the old activity with the flag true, so the new
        // start goes 0 to 1 without an ad. Moving between two screens starts the new one before
        // the old one stops (1, 2, 1), so no ad shows.
        if (startedActivities++ == 0 && !stoppedForConfigurationChange) {
            showAdIfAvailable(activity);
        }
        // Cleared after every start, so only the first start after a configuration-change stop is
        // suppressed.
        stoppedForConfigurationChange = false;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivities--;
        // isChangingConfigurations is true when the stop is part of destroying and recreating the
        // activity for a configuration change.
        stoppedForConfigurationChange = activity.isChangingConfigurations();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
