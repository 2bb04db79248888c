/*
 * A settings screen that switches three overlay features on and off: an FPS monitor run through
 * Takt, a crosshair service and a floating widget service, each also saved through GcPrefManager.
 * onCreate binds views, sets up the toolbar, sizes the left columns after layout, then setSwitch
 * restores the saved states and wires the listeners. On Android M and later, each enable path
 * first checks the draw-over-other-apps permission. If that permission is missing, a dialog opens
 * the system overlay settings, and onActivityResult finishes the enable by request code. From the
 * UI, the crosshair turns on only through a rewarded interstitial ad's reward callback or after
 * the permission screen returns; it turns off through a label or the reward button.
 */
package com.brasalio.bostupgspeed.gcactivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brasalio.bostupgspeed.R;
import com.brasalio.bostupgspeed.gcapp.GcApplication;
import com.brasalio.bostupgspeed.gcutils.GcPrefManager;
import com.brasalio.bostupgspeed.gcutils.NativeAdsManagerUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import jp.wasabeef.takt.Takt;

public class GcSettingsBackupActivity extends AppCompatActivity {
    // Request codes for the overlay permission screen
    private static final int REQUEST_CODE_OVERLAY_FPS = 6721;
    private static final int REQUEST_CODE_OVERLAY_CROSSHAIR = 4566;
    private static final int REQUEST_CODE_OVERLAY_FLOATING = 2222;

    /**
     * Changed only from code in this class, with no listener attached, so calling setChecked on it
     * just mirrors the crosshair state.
     */
    ToggleButton crossHairSwitch;
    ToggleButton fpsSwitch;
    RelativeLayout layoutCross, layoutFps, layoutLeft, layoutLeft1;
    Toolbar toolbar;
    /**
     * Listeners pass this to Settings.canDrawOverlays, so it must be assigned before setSwitch
     * runs.
     */
    Context context;
    private TextView tv_reward_desc;
    private TextView tv_reward_btn;
    private TextView tv_turnoff_crosshair;
    /**
     * Stays null until the load callback fires, and until then the reward button's enable branch
     * does nothing.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;
    private RewardedInterstitialAdLoadCallback rewardedInterstitialAdLoadCallback;
    private LinearLayout adViewNativeBanner;
    ToggleButton floatingSwitch;
    RelativeLayout layoutFloating, layoutLeft2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_settings);
        // Fills the fl_native_ad container with a small native ad using the adx_native unit id.
        NativeAdsManagerUtils.loadSmallNativeAdvance(GcSettingsBackupActivity.this, findViewById(R.id.fl_native_ad), R.string.adx_native);


        initView();
        toolbarSetup();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Must come before setSwitch: restoring fpsSwitch can fire its listener at once, and that
        // listener reads context.
        context = this;
        setViewHeight();
        setSwitch();
    }

    private void initView() {
        toolbar = findViewById(R.id.layoutActionBar);
        crossHairSwitch = findViewById(R.id.checkedCrosshair);
        fpsSwitch = findViewById(R.id.checkedFps);
        floatingSwitch = findViewById(R.id.checkedFloating);
        layoutCross = findViewById(R.id.layoutCrosshair);
        layoutFps = findViewById(R.id.layoutFps);
        layoutFloating = findViewById(R.id.layoutFloating);
        layoutLeft = findViewById(R.id.layoutLeft);
        layoutLeft1 = findViewById(R.id.layoutLeft1);
        layoutLeft2 = findViewById(R.id.layoutLeft2);
        tv_reward_btn = findViewById(R.id.tv_cross_reward_btn);
        tv_reward_desc = findViewById(R.id.tv_cross_reward_desc);
        tv_turnoff_crosshair = findViewById(R.id.tv_cross_turnoff);

    }

    private void setViewHeight() {
        // Posted so it runs after a layout pass; before that, getMeasuredHeight on the rows would
        // return 0.
        layoutLeft.post(new Runnable() {
            @Override
            public void run() {
                // Replaces layoutLeft's params entirely, giving it a _35sdp width and the
                // crosshair row's height. The other two columns only have their existing height
                // changed.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen._35sdp), layoutCross.getMeasuredHeight());
                layoutLeft.setLayoutParams(params);

                layoutLeft1.getLayoutParams().height = layoutFps.getMeasuredHeight();
                layoutLeft2.getLayoutParams().height = layoutFloating.getMeasuredHeight();

            }
        });
    }

    private void setSwitch() {
        // Attached before the saved state is restored. If FPS was saved on, setChecked(true) fires
        // this listener, which restarts Takt when the permission is held, or reverts the switch
        // and asks for the permission when it is not.
        fpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Below M there is no runtime overlay permission, so the toggle applies directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {     // for ver marshmello check draw over
                    if (Settings.canDrawOverlays(context)) {
                        toggleFPS(isChecked);
                    } else if (isChecked) {
                        // Reverting the switch keeps it from showing on without the overlay
                        // permission. Once the permission screen returns, onActivityResult turns
                        // it back on. The revert comes back here unchecked and asks nothing.
                        fpsSwitch.setChecked(false);
                        overlayPermissionDialog(REQUEST_CODE_OVERLAY_FPS,
                                getResources().getString(R.string.overlay_fps_message));
                    }
                } else {
                    toggleFPS(isChecked);
                }
            }
        });

        if (GcPrefManager.getInstance(getApplication()).isFPSEnabled()) {
            fpsSwitch.setChecked(true);
        } else {
            fpsSwitch.setChecked(false);
        }

        // Restoring goes through the full on/off helpers, so opening this screen with the
        // crosshair saved on also calls initializeCrossHairService. No permission check is made
        // here.
        if (GcPrefManager.getInstance(getApplication()).isCrosshairEnabled()) {
            turnOnFullCrosshair();
        } else {
            turnOffFullCrosshair();
        }

        tv_turnoff_crosshair.setOnClickListener(view -> {
            turnOffFullCrosshair();
        });

        // Runs when the user finishes watching the rewarded ad, and this is the only place in
        // setSwitch that turns the crosshair on.
        OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                turnOnFullCrosshair();
            }
        };
        // Only the success case is overridden; if loading fails, rewardedInterstitialAd stays
        // null.
        rewardedInterstitialAdLoadCallback = new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                rewardedInterstitialAd = ad;

                rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.i("TAG", "onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.i("TAG", "onAdDismissedFullScreenContent");

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                    }
                });
            }
        };
        // Loaded once per onCreate, and the loaded ad is not replaced after it is shown.
        RewardedInterstitialAd.load(this, getString(R.string.adx_rewarded_interstitial),
                new AdManagerAdRequest.Builder().build(), rewardedInterstitialAdLoadCallback);
        // Works as a toggle: if the crosshair is on it turns off, otherwise the ad is shown. On M
        // and later without the permission, it forces the crosshair off and asks for the
        // permission, and onActivityResult can then turn it on under
        // REQUEST_CODE_OVERLAY_CROSSHAIR.
        tv_reward_btn.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // for ver marshmello check draw over
                if (Settings.canDrawOverlays(context)) {
                    if (GcPrefManager.getInstance(getApplication()).isCrosshairEnabled()) {
                        turnOffFullCrosshair();
                    } else {
                        if (rewardedInterstitialAd != null) {
                            rewardedInterstitialAd.show(GcSettingsBackupActivity.this, onUserEarnedRewardListener);
                        }
                    }
                } else {
                    turnOffFullCrosshair();
                    overlayPermissionDialog(REQUEST_CODE_OVERLAY_CROSSHAIR,
                            getResources().getString(R.string.overlay_cross_hair_message));
                }
            } else {
                if (GcPrefManager.getInstance(getApplication()).isCrosshairEnabled()) {
                    turnOffFullCrosshair();
                } else {
                    if (rewardedInterstitialAd != null) {
                        rewardedInterstitialAd.show(GcSettingsBackupActivity.this, onUserEarnedRewardListener);
                    }
                }
            }
        });
        // Follows the same pattern as the FPS listener: revert and ask when the permission is
        // missing, and let onActivityResult re-enable.
        floatingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {     // for ver marshmello check draw over
                    if (Settings.canDrawOverlays(context)) {
                        toggleFloatingButton(isChecked);
                    } else if (isChecked) {
                        floatingSwitch.setChecked(false);
                        overlayPermissionDialog(REQUEST_CODE_OVERLAY_FLOATING,
                                getResources().getString(R.string.overlay_floating_button_message));
                    }
                } else {
                    toggleFloatingButton(isChecked);
                }
            }
        });
    }

    /**
     * Stops the service and saves the preference first, then brings back the reward prompt so the
     * user can earn the crosshair again.
     */
    public void turnOffFullCrosshair() {
        toggleCrossHair(false);
        crossHairSwitch.setChecked(false);
        tv_reward_btn.setVisibility(View.VISIBLE);
        tv_reward_desc.setVisibility(View.VISIBLE);
        tv_turnoff_crosshair.setVisibility(View.GONE);

    }

    /**
     * This shows the "turn off" label and hides the reward prompt. turnOffFullCrosshair does the
     * reverse.
     */
    public void turnOnFullCrosshair() {
        crossHairSwitch.setChecked(true);
        // Order relative to setChecked does not matter, since crossHairSwitch has no listener.
        toggleCrossHair(true);
        tv_reward_btn.setVisibility(View.GONE);
        tv_reward_desc.setVisibility(View.GONE);
        tv_turnoff_crosshair.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reached from the toolbar's up button; it ends in onBackPressed, as the navigation
            // listener in toolbarSetup does.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Turning off saves the preference and stops Takt.
     */
    private void toggleFPS(boolean isChecked) {
        if (!isChecked) {
            GcPrefManager.getInstance(getApplication()).turnOffFPS();
            Takt.finish();

        } else {
            GcPrefManager.getInstance(getApplication()).turnOnFPS();
            // Calling finish before play restarts a monitor that may already be running instead of
            // starting it twice. If finish or the first play throws, the catch calls play once
            // more.
            try {
                Takt.finish();
                Takt.play();

            } catch (Exception e) {
                Takt.play();
            }
        }
    }

    /**
     * The preference and the GcApplication crosshair service are changed together, so the saved
     * state matches what is running.
     */
    private void toggleCrossHair(boolean isChecked) {
        if (!isChecked) {
            GcPrefManager.getInstance(getApplication()).turnOffCrosshair();
            GcApplication.getInstance().stopCrossHairService();
        } else {
            GcPrefManager.getInstance(getApplication()).turnOnCrosshair();
            GcApplication.getInstance().initializeCrossHairService();
        }
    }

    /**
     * Same pairing as toggleCrossHair, for the widget preference and widget service.
     */
    private void toggleFloatingButton(boolean isChecked) {
        if (!isChecked) {
            GcPrefManager.getInstance(getApplication()).turnOffWidget();
            GcApplication.getInstance().stopWidgetService();
        } else {
            GcPrefManager.getInstance(getApplication()).turnOnWidget();
            GcApplication.getInstance().initializeWidgetService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code tells which feature asked for the overlay permission. Calling
        // setChecked afterwards fires that switch's listener, which repeats the toggle once the
        // permission holds. The overlay settings screen returns no RESULT_OK, so the granted
        // permission decides.
        if (Settings.canDrawOverlays(this)) {
            if (requestCode == REQUEST_CODE_OVERLAY_FPS) {
                toggleFPS(true);
                fpsSwitch.setChecked(true);
            } else if (requestCode == REQUEST_CODE_OVERLAY_CROSSHAIR) {
                // The crosshair switch has no listener, so the service is started only by this
                // call, and the setChecked below only updates the switch.
                toggleCrossHair(true);
                crossHairSwitch.setChecked(true);
            } else if (requestCode == REQUEST_CODE_OVERLAY_FLOATING) {
                toggleFloatingButton(true);
                floatingSwitch.setChecked(true);
            }
        }
    }

    /**
     * code is passed on as the request code so onActivityResult knows which feature to enable.
     * Cancel only dismisses, leaving the feature off, because the caller already reverted it.
     */
    private void overlayPermissionDialog(int code, String msg) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Permission Required")
                .setMessage(msg)
                .setPositiveButton("OK", (dialog, which) -> {
                    // The package URI opens this app's own entry on the overlay permission screen
                    // rather than the full list.
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(settingsIntent, code);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back behaviour, which finishes this screen.
        super.onBackPressed();
    }

    private void toolbarSetup() {
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Clicks on the navigation icon go straight to onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
