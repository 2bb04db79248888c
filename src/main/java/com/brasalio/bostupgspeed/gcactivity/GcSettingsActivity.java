/*
 * Runs a settings screen that turns three overlay features on and off: a crosshair, an FPS meter
 * and a floating button. Each state is saved in GcPrefManager, and the matching service is started
 * or stopped through GcApplication or Takt. onCreate binds the views and the toolbar, then
 * setSwitch restores each feature from its saved flag and wires the buttons. To enable a feature
 * on API 23+ without overlay permission, the feature is turned off and a dialog opens system
 * settings with that feature's request code; onActivityResult enables it once the permission is
 * granted. With permission, a rewarded ad is shown, and the feature is enabled only from the
 * earned-reward callback.
 */
package com.brasalio.bostupgspeed.gcactivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brasalio.bostupgspeed.R;
import com.brasalio.bostupgspeed.gcapp.GcApplication;
import com.brasalio.bostupgspeed.gcutils.GcPrefManager;
import com.brasalio.bostupgspeed.gcutils.NativeAdsManagerUtils;
import com.brasalio.bostupgspeed.gcutils.RewardedAdsManagerUtils;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kyleduo.switchbutton.SwitchButton;

import jp.wasabeef.takt.Takt;

public class GcSettingsActivity extends AppCompatActivity {
    
    private LinearLayout adViewNativeBanner;
    Toolbar toolbar;
    /**
     * Assigned in onCreate before setSwitch wires the click handlers, which read it for the
     * overlay permission check.
     */
    Context context;
    // Switches
    SwitchButton crossHairSwitch;
    SwitchButton fpsSwitch;
    SwitchButton floatingSwitch;
    // Layouts
    RelativeLayout layoutCross;
    RelativeLayout layoutFloating;
    RelativeLayout layoutFps;
    /**
     * Side strips next to the crosshair, FPS and floating rows; setViewHeight gives each strip the
     * measured height of its row.
     */
    RelativeLayout layoutLeft, layoutLeft1, layoutLeft2;
    /**
     * Each feature has a reward button and description, shown while it is off, and a turn-off
     * button, shown while it is on; the turnOn and turnOff methods keep exactly one of these
     * states visible.
     */
    private TextView tv_cross_reward_btn, tv_cross_reward_desc, tv_cross_turnoff;
    private TextView tv_fps_reward_btn, tv_fps_reward_desc, tv_fps_turnoff;
    private TextView tv_float_turnoff, tv_float_reward_desc, tv_float_reward_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_settings);
        NativeAdsManagerUtils.loadSmallNativeAdvance(this, findViewById(R.id.fl_native_ad), R.string.adx_native);
        initView();
        toolbarSetup();
        // This call replaces every system UI flag with the light status bar flag alone, so dark
        // status bar icons are drawn.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Must run before setSwitch, because the click lambdas pass this field to
        // Settings.canDrawOverlays.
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
        tv_cross_reward_btn = findViewById(R.id.tv_cross_reward_btn);
        tv_cross_reward_desc = findViewById(R.id.tv_cross_reward_desc);
        tv_cross_turnoff = findViewById(R.id.tv_cross_turnoff);
        tv_fps_reward_btn = findViewById(R.id.tv_fps_reward_btn);
        tv_fps_reward_desc = findViewById(R.id.tv_fps_reward_desc);
        tv_fps_turnoff = findViewById(R.id.tv_fps_turnoff);
        tv_float_reward_btn = findViewById(R.id.tv_float_reward_btn);
        tv_float_reward_desc = findViewById(R.id.tv_float_reward_desc);
        tv_float_turnoff = findViewById(R.id.tv_float_turnoff);
    }

    private void setViewHeight() {
        // Posted so it runs after the first layout pass; before that, getMeasuredHeight returns 0
        // and the strips would collapse.
        layoutLeft.post(new Runnable() {
            @Override
            public void run() {
                // The first strip gets new params, _35sdp wide and as tall as the crosshair row,
                // which drops any layout rules from XML; the other two keep their params and
                // change only height, then requestLayout applies it.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen._35sdp), layoutCross.getMeasuredHeight());
                layoutLeft.setLayoutParams(params);
                layoutLeft1.getLayoutParams().height = layoutFps.getMeasuredHeight();
                layoutLeft2.getLayoutParams().height = layoutFloating.getMeasuredHeight();
                layoutLeft1.requestLayout();
                layoutLeft2.requestLayout();
            }
        });
    }

    private void setSwitch() {
        // Restoring goes through the full turnOn/turnOff methods, so a saved "on" also restarts
        // the service or Takt and writes the flag again.
        if (GcPrefManager.getInstance(getApplication()).isFPSEnabled()) {
            turnOnFullFps();
        } else {
            turnOffFullFps();
        }
        if (GcPrefManager.getInstance(getApplication()).isCrosshairEnabled()) {
            turnOnFullCrosshair();
        } else {
            turnOffFullCrosshair();
        }
        if (GcPrefManager.getInstance(getApplication()).isWidgetEnabled()) {
            turnOnFullFloat();
        } else {
            turnOffFullFloat();
        }
        // These callbacks enable a feature only when the ad grants a reward; if the ad is closed
        // early, the feature stays off.
        OnUserEarnedRewardListener crossHair = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                turnOnFullCrosshair();
            }
        };
        OnUserEarnedRewardListener floating = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                turnOnFullFloat();
            }
        };
        OnUserEarnedRewardListener fps = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                turnOnFullFps();
            }
        };
        tv_cross_turnoff.setOnClickListener(view -> {
            turnOffFullCrosshair();
        });
        tv_cross_reward_btn.setOnClickListener(view -> {
            // canDrawOverlays exists only from API 23 (M); below that, the code goes straight to
            // the rewarded ad.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    // Turns the feature off before asking, so the saved flag and the UI read "off"
                    // while the user is in system settings.
                    turnOffFullCrosshair();
                    overlayPermissionDialog(4566, getResources().getString(R.string.overlay_cross_hair_message));
                } else {
                    RewardedAdsManagerUtils.showRewarded(this, R.string.adx_rewarded, crossHair);
                }
            } else {
                RewardedAdsManagerUtils.showRewarded(this, R.string.adx_rewarded, crossHair);
            }
        });
        tv_float_turnoff.setOnClickListener(view -> {
            turnOffFullFloat();
        });
        tv_float_reward_btn.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    turnOffFullFloat();
                    overlayPermissionDialog(2222, getResources().getString(R.string.overlay_floating_button_message));
                } else {
                    RewardedAdsManagerUtils.showRewarded(this, R.string.adx_rewarded, floating);
                }
            } else {
                RewardedAdsManagerUtils.showRewarded(this, R.string.adx_rewarded, floating);
            }
        });
        tv_fps_turnoff.setOnClickListener(view -> {
            turnOffFullFps();
        });
        tv_fps_reward_btn.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    turnOffFullFps();
                    overlayPermissionDialog(6721, getResources().getString(R.string.overlay_fps_message));
                } else {
                    RewardedAdsManagerUtils.showRewarded(this, R.string.adx_rewarded, fps);
                }
            } else {
                RewardedAdsManagerUtils.showRewarded(this, R.string.adx_rewarded, fps);
            }
        });
    }

    /**
     * Stops the service and clears the flag through toggleCrossHair, unchecks the switch, then
     * shows the reward button again so the feature can be re-enabled.
     */
    public void turnOffFullCrosshair() {
        toggleCrossHair(false);
        crossHairSwitch.setChecked(false);
        tv_cross_reward_btn.setVisibility(View.VISIBLE);
        tv_cross_reward_desc.setVisibility(View.VISIBLE);
        tv_cross_turnoff.setVisibility(View.GONE);
    }

    /**
     * Checks the switch, saves the flag and starts the service, then swaps the reward UI for the
     * turn-off button.
     */
    public void turnOnFullCrosshair() {
        crossHairSwitch.setChecked(true);
        toggleCrossHair(true);
        tv_cross_reward_btn.setVisibility(View.GONE);
        tv_cross_reward_desc.setVisibility(View.GONE);
        tv_cross_turnoff.setVisibility(View.VISIBLE);
    }

    public void turnOffFullFps() {
        fpsSwitch.setChecked(false);
        toggleFPS(false);
        tv_fps_reward_btn.setVisibility(View.VISIBLE);
        tv_fps_reward_desc.setVisibility(View.VISIBLE);
        tv_fps_turnoff.setVisibility(View.GONE);
    }

    public void turnOnFullFps() {
        fpsSwitch.setChecked(true);
        toggleFPS(true);
        tv_fps_reward_btn.setVisibility(View.GONE);
        tv_fps_reward_desc.setVisibility(View.GONE);
        tv_fps_turnoff.setVisibility(View.VISIBLE);
    }

    public void turnOffFullFloat() {
        toggleFloatingButton(false);
        floatingSwitch.setChecked(false);
        tv_float_reward_btn.setVisibility(View.VISIBLE);
        tv_float_reward_desc.setVisibility(View.VISIBLE);
        tv_float_turnoff.setVisibility(View.GONE);
    }

    public void turnOnFullFloat() {
        toggleFloatingButton(true);
        floatingSwitch.setChecked(true);
        tv_float_reward_btn.setVisibility(View.GONE);
        tv_float_reward_desc.setVisibility(View.GONE);
        tv_float_turnoff.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow; it returns true once handled, and any other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Turning off saves the flag, then calls Takt.finish, ignoring any exception. Turning on calls
     * finish before play so a running meter is restarted, not started twice. If the try block
     * throws, play is called again in the catch.
     */
    private void toggleFPS(boolean isToggleOn) {
        if (!isToggleOn) {
            GcPrefManager.getInstance(getApplication()).turnOffFPS();
            try {
                Takt.finish();
            } catch (Exception e) {
            }
        } else {
            GcPrefManager.getInstance(getApplication()).turnOnFPS();
            try {
                Takt.finish();
                Takt.play();
            } catch (Exception e) {
                Takt.play();
            }
        }
    }

    /**
     * Saves the crosshair flag, then starts or stops the service through the GcApplication
     * singleton.
     */
    private void toggleCrossHair(boolean isToggleOn) {
        if (!isToggleOn) {
            GcPrefManager.getInstance(getApplication()).turnOffCrosshair();
            GcApplication.getInstance().stopCrossHairService();

        } else {
            GcPrefManager.getInstance(getApplication()).turnOnCrosshair();
            GcApplication.getInstance().initializeCrossHairService();
        }
    }

    /**
     * Same order as toggleCrossHair: the widget flag is saved first, then the widget service is
     * started or stopped.
     */
    private void toggleFloatingButton(boolean isToggleOn) {
        if (!isToggleOn) {
            GcPrefManager.getInstance(getApplication()).turnOffWidget();
            GcApplication.getInstance().stopWidgetService();
        } else {
            GcPrefManager.getInstance(getApplication()).turnOnWidget();
            GcApplication.getInstance().initializeWidgetService();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The overlay settings screen returns no RESULT_OK, so only the current permission state
        // is checked here.
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay settings screen returns no RESULT_OK, so the granted permission decides.
        if (Settings.canDrawOverlays(this)) {
            // The request code picks the feature: 6721 is FPS, 4566 is crosshair and 2222 is
            // floating, matching the codes passed to overlayPermissionDialog. These paths enable
            // the feature without a rewarded ad.
            if (requestCode == 6721) {
                toggleFPS(true);
                fpsSwitch.setChecked(true);
            } else if (requestCode == 4566) {
                toggleCrossHair(true);
                crossHairSwitch.setChecked(true);
            } else if (requestCode == 2222) {
                toggleFloatingButton(true);
                floatingSwitch.setChecked(true);
            }
        }
    }

    /**
     * Shows a title, the feature's message, and OK and Cancel buttons. Cancel only dismisses, so
     * the feature stays off.
     */
    private void overlayPermissionDialog(final int requestCode, String message) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this)
                .setTitle("Permission Required")
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> {
                    // The package: URI opens the overlay permission page for this app; the result
                    // returns to onActivityResult with the given requestCode.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), requestCode);
                }).setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                });
        alertDialogBuilder.show();
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default behaviour; the toolbar's navigation click and the home menu
        // item both end up here.
        super.onBackPressed();
    }

    /**
     * Must run after initView has bound the toolbar. setSupportActionBar makes getSupportActionBar
     * non-null, and the title is hidden so only the back icon shows.
     */
    private void toolbarSetup() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

}
