/*
 * Shows the saved game list as a four-column grid and acts as the hub for boosting, adding games,
 * auto-boost and the permission prompts that auto-boost needs. onCreate wires views, ads and
 * listeners, then either seeds the game table from installed games (first boot) or loads it;
 * onResume reloads it, and rebuilds the table when the stored installed-app count no longer
 * matches. All table work runs in AsyncTask inner classes, and each ends by calling
 * loadGameAppRecyclerView, so GetDatabaseList is the one place that builds the adapter and
 * publishes the list to the static gameAppModels and GcForegroundService.GAME_APP_LIST. The
 * auto-boost flag lives in GcPrefManager and only reaches the service through the switch listener,
 * which gates it on usage access and overlay permission.
 */
package com.brasalio.bostupgspeed.gcactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brasalio.bostupgspeed.R;
import com.brasalio.bostupgspeed.gcadapter.GcGameAppAdapter;
import com.brasalio.bostupgspeed.gcapp.GcApplication;
import com.brasalio.bostupgspeed.gcinterfaces.GcCallback;
import com.brasalio.bostupgspeed.gcinterfaces.GcOnGameIconClick;
import com.brasalio.bostupgspeed.gcmodel.GameAppModel;
import com.brasalio.bostupgspeed.gcservice.GcForegroundService;
import com.brasalio.bostupgspeed.gcutils.GcAppRater;
import com.brasalio.bostupgspeed.gcutils.GcPrefManager;
import com.brasalio.bostupgspeed.gcutils.InterstitialAdsManagerUtils;
import com.brasalio.bostupgspeed.gcutils.NativeAdsManagerUtils;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.judemanutd.autostarter.AutoStartPermissionHelper;
import com.kyleduo.switchbutton.SwitchButton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements GcOnGameIconClick so the grid adapter, given this activity in GetDatabaseList, can
 * call back here for icon taps and the add action.
 */
public class GcMainActivity extends AppCompatActivity implements GcOnGameIconClick {
    ImageView imgAdd;
    /**
     * initView also assigns this field with findViewById, so it is set before any listener is
     * attached.
     */
    @BindView(R.id.imgMore)
    ImageView imgMore;
    TextView txtBoost;
    PopupWindow mypopupWindow;
    RecyclerView recyclerView;
    private GcGameAppAdapter gcGameAppAdapter;
    ArcProgress arcRamProgress;
    private RelativeLayout rl_miui;
    private TextView tv_allow_miui;
    SwitchButton switchAutoBoost;
    Context context;
    Toolbar toolbar;
    /**
     * Shared by the imgAdd and imgMore listeners: a tap on either within 1000 ms of the last
     * accepted tap on either is ignored.
     */
    long mLastClickTime = 0;
    SharedPreferences preferences;
    /**
     * showDialog mirrors the "isshown" preference (1 until the battery dialog has been shown
     * once). isShown becomes 1 once usage access is seen in onCreate or the overlay dialog is
     * shown; onResume offers the overlay dialog only while it is 0.
     */
    int showDialog, isShown;
    RelativeLayout layoutEmpty;
    ImageView imgSettings;
    /**
     * Replaced on each load by GetDatabaseList with the reversed DAO result; the same list object
     * is handed to GcForegroundService.GAME_APP_LIST.
     */
    public static List<GameAppModel> gameAppModels = new ArrayList<>();
    /**
     * In this file it is only read, for a debug log of its size.
     */
    public static ArrayList<Bitmap> dbAppIcons = new ArrayList<>();
    /**
     * Assigned in onCreate; a non-null model reloads the grid and deletes table entries whose app
     * name matches it, while null just reloads.
     */
    public static GcCallback gcCallback;
    String TAG = "FBADS";
    private LinearLayout adViewNativeBanner;

    /**
     * Any package the package manager can resolve counts as installed; NameNotFoundException is
     * the only path to false.
     */
    public static boolean isAppInstalled(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Gives imgAdd, txtBoost and the popup entries a ripple in the given colour drawn over their
     * existing shape drawable, with no separate mask layer.
     */
    public static RippleDrawable getBackgroundDrawable(@ColorInt int rippleColor,
                                                       Drawable backgroundDrawable) {
        return new RippleDrawable(getPressedState(rippleColor), backgroundDrawable, null);
    }

    /**
     * Returns a single-state {@link ColorStateList} that uses {@code pressedColor} for every state.
     */
    public static ColorStateList getPressedState(@ColorInt int pressedColor) {
        // The single empty state set new int[0] matches any view state, so the colour applies
        // whether or not the view is pressed.
        return new ColorStateList(new int[][]{new int[0]}, new int[]{pressedColor});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_main);
        NativeAdsManagerUtils.loadSmallNativeAdvance(this, findViewById(R.id.fl_native_ad), R.string.adx_native);
        InterstitialAdsManagerUtils.loadInterstitialAd(this, R.string.adx_interstitial);
        // Must run before setPopupWindow, setDesign and the listener setup below, which all
        // dereference the view fields it fills.
        initView();
        // Has to be set before setDesign, because the switch listener checks canDrawOverlays with
        // it and GetDatabaseList passes it to the adapter.
        context = this;
        setPopupWindow();
        // With usage access already granted at create time isShown is 1, so onResume never opens
        // the overlay dialog unprompted; if access was missing, isShown stays 0 and the first
        // resume after the user grants it can ask for overlay permission once.
        if (isAccessGranted()) {
            isShown = 1;
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 1 on a fresh install; batteryOptimizationDialog writes 0 after showing, so
        // later launches skip it.
        showDialog = preferences.getInt("isshown", 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_bg));
        }
        // Glide decodes splash_bg off the UI thread and the target sets it as layoutMain's
        // background once ready, so the background appears slightly after the layout.
        Glide.with(this).load(R.drawable.splash_bg).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.layoutMain).setBackground(resource);
                }
            }
        });
        // Turns the callback's model into the name-based delete path of GetDatabaseList; only the
        // app name is used to find entries.
        gcCallback = new GcCallback() {
            @Override
            public void Callback(GameAppModel gameAppModel) {
                if (gameAppModel != null) {
                    loadGameAppRecyclerView(gameAppModel.getAppName());
                } else {
                    loadGameAppRecyclerView(null);
                }
            }
        };
        // On first boot the grid is filled by PopulateDB's onPostExecute once the inserts finish.
        // Later launches load straight from the table.
        if (GcPrefManager.getInstance(getApplication()).isFirstBoot()) {
            // setFirstBoot follows at once, so the onResume of this same start already takes the
            // non-first-boot path; its count check matches the count just stored, and because
            // AsyncTask.execute runs tasks one at a time on modern platforms, the load it queues
            // runs after PopulateDB's inserts.
            populateDatabase();
            GcPrefManager.getInstance(getApplication()).setFirstBoot();
        } else {
            loadGameAppRecyclerView(null);
        }
        setDesign();

        // Without the battery exemption the dialog path is taken (it shows only while showDialog
        // is 1) and the auto-start check waits for resumeAfterBG; with the exemption the
        // auto-start check runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                batteryOptimizationDialog();
            } else {
                checkAutoStart();
            }
        }
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps at 5000 ms and 5600 ms of elapsed time; the second is dropped
                // since 600 < 1000, and mLastClickTime stays 5000.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onGameAddClick();
            }
        });
        // Both buttons get a white ripple over their rounded shapes through getBackgroundDrawable.
        imgAdd.setBackground(getBackgroundDrawable(Color.WHITE, getResources().getDrawable(R.drawable.rounded_no_padding)));
        txtBoost.setBackground(getBackgroundDrawable(Color.WHITE, getResources().getDrawable(R.drawable.rounded_corners)));
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                mypopupWindow.showAsDropDown(v, 0, 0);
            }
        });

        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), GcSettingsActivity.class));
                // The settings screen is started first and the interstitial is requested right
                // after, so the ad is shown over it.
                InterstitialAdsManagerUtils.showInterstitialAd(GcMainActivity.this);
            }
        });
    }

    private void initView() {
        imgMore = findViewById(R.id.imgMore);
        imgAdd = findViewById(R.id.imgAdd);
        recyclerView = findViewById(R.id.rcvApps);
        txtBoost = findViewById(R.id.txtBoost);
        arcRamProgress = findViewById(R.id.ram_progress);
        switchAutoBoost = findViewById(R.id.toggleAutoBoost);
        toolbar = findViewById(R.id.layoutActionBar);
        layoutEmpty = findViewById(R.id.layoutEmpty);
        imgSettings = findViewById(R.id.imgSetting);
        rl_miui = findViewById(R.id.rl_miui);
        tv_allow_miui = findViewById(R.id.tv_allow_miui);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Prompts for overlay permission on resume only on M and above, with usage access granted,
        // overlay not yet allowed, and no earlier prompt in this activity instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isAccessGranted() &&
                !Settings.canDrawOverlays(context) && isShown == 0) {
            overlayPermissionDialog();
        }
        // Returning from the battery optimization settings screen
        if (resumeAfterBG) {
            resumeAfterBG = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(packageName)) {
                    checkAutoStart();
                }
            }
        }
        // Example: 40 launchable user apps were stored and one more is installed; 41 differs, so
        // updateNewGames stores 41 and rebuilds the table. The count covers all launchable user
        // apps, not only games, so any install or removal triggers a rebuild.
        if (!GcPrefManager.getInstance(getApplication()).isFirstBoot()) {
            if (GcPrefManager.getInstance(getApplication()).getAppCount() != getInstalledAppCount()) {
                updateNewGames();
            }
        }
        // Runs on every resume, including the first one right after onCreate's own load, so the
        // grid is rebuilt each time the screen returns.
        loadGameAppRecyclerView(null);
    }

    private void setDesign() {
        txtBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GcMainActivity.this, GcAutoBoostActivity.class);
                intent.putExtra("BOOST_AND_SET_RESULT", true);
                // Request code 6955 is matched in onActivityResult, where a RESULT_OK leads to the
                // rate prompt check, a RAM refresh and an interstitial.
                startActivityForResult(intent, 6955);
            }
        });
        setArcProgressValue();
        checkMIUI();
        // The listener is attached before the stored auto-boost state is applied below, so
        // restoring an "on" state goes through the same permission checks and service start as a
        // user tap. Only turning it on asks for a permission, so the setChecked(false) that comes
        // back here shows no second dialog.
        switchAutoBoost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On M and above with overlay permission, both directions reach toggleAutoBoost;
                // without overlay permission only a turn-on is reverted with a prompt. Below M
                // usage access alone is enough. Without usage access, only a turn-on is reverted
                // and the usage access prompt shown.
                if (isAccessGranted()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(context)) {
                            toggleAutoBoost(isChecked);
                        } else if (isChecked) {
                            // This setChecked re-enters the listener with isChecked false, which
                            // falls through every branch without effect.
                            switchAutoBoost.setChecked(false);
                            overlayPermissionDialog();
                        }
                    } else {
                        toggleAutoBoost(isChecked);
                    }
                } else if (isChecked) {
                    switchAutoBoost.setChecked(false);
                    usageAccessPermissionDialog();
                }
            }
        });
        // Replays the stored state through the listener above, so a stored "on" without the
        // permissions is switched back off and the matching dialog is shown during startup.
        if (GcPrefManager.getInstance(getApplication()).isAutoBoost()) {
            switchAutoBoost.setChecked(true);
        } else {
            switchAutoBoost.setChecked(false);
        }
    }

    public void setMIUIPermissionDialog(Activity activity) {
        // The window background is made transparent so only the dialog layout's own shape shows
        // around the buttons.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_miui_permission);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtAllow = dialog.findViewById(R.id.txtAllow);
        TextView txtGiven = dialog.findViewById(R.id.txtGiven);
        txtGiven.setOnClickListener(view -> {
            dialog.dismiss();

        });
        txtAllow.setOnClickListener(view -> {
            // Starts the vendor permission editor screen for this package; if no such screen
            // exists the exception is caught, a toast is shown, and the dialog still closes.
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", getPackageName());
                startActivity(localIntent);
            } catch (Exception localException) {
                Toast.makeText(context, "Can't perform action", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    // Shows the rate prompt on first launch, or at most once a day while the launch, "never" and rate counters are low.
    public static void rateAppDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_rater", 0);
        int launch_count = prefs.getInt("total_launch_count", 1);
        int never_count = prefs.getInt("never_count", 1);
        int rateEveryCount = prefs.getInt("rate_count", 1);
        long date_firstlaunch = prefs.getLong("first_launch_date_time", 0);
        long date_lastlaunch = prefs.getLong("launch_date_time", 0);
        // No stored first-launch time means the rater has not run yet, so app_launched is always
        // called. Otherwise at least a day must pass since the stored launch time, and all three
        // counters must still be low.
        if (date_firstlaunch == 0) {
            GcAppRater.app_launched(context, R.layout.gc_rate_dialog, 0, R.id.txtLater, R.id.txtRate);
        } else if (System.currentTimeMillis() >= date_lastlaunch + DateUtils.DAY_IN_MILLIS) {
            // Example: last stored launch at 10:00 yesterday and now 09:00 today is under a day,
            // so nothing happens; at 10:00 it passes if launch_count is at most 5, never_count at
            // most 1 and rate_count at most 2.
            if (launch_count <= 5 && never_count <= 1 && rateEveryCount <= 2) {
                GcAppRater.app_launched(context, R.layout.gc_rate_dialog, 0, R.id.txtLater, R.id.txtRate);
            }
        }
    }
    @Override
    public void onGameAddClick() {
        // Request code 5845 reloads the grid on RESULT_OK; the interstitial is requested after the
        // add screen is started.
        startActivityForResult(new Intent(this, GcAddGamesActivity.class), 5845);
        InterstitialAdsManagerUtils.showInterstitialAd(this);
    }

    @Override
    public void onGameIconClick(GameAppModel gameAppModel) {
        Intent intent = new Intent(this, GcAutoBoostActivity.class);
        // Both the package to launch and the display name go to GcAutoBoostActivity, which
        // receives them under these keys.
        intent.putExtra("BOOST_AND_LAUNCH_PACKAGE", gameAppModel.getAppPackage());
        intent.putExtra("name", gameAppModel.getAppName());
        startActivity(intent);
    }

    @Override
    public void onGameIconLongClick(GameAppModel gameAppModel) {

    }

    /**
     * The flag is stored before the service is started or stopped, so the stored state follows the
     * switch even if the service call then fails.
     */
    private void toggleAutoBoost(boolean isChecked) {
        GcPrefManager.getInstance(getApplication()).setAutoBoost(isChecked);
        if (isChecked) {
            Intent serviceIntent = new Intent(this, GcForegroundService.class);
            serviceIntent.putExtra("inputExtra", "Foreground Service Example in Android");
            // ContextCompat uses startForegroundService on Android O and later and plain
            // startService before that.
            ContextCompat.startForegroundService(this, serviceIntent);
        } else {
            Intent serviceIntent = new Intent(this, GcForegroundService.class);
            stopService(serviceIntent);
        }
    }

    private void setArcProgressValue() {
        setProgressBarRam();
    }

    private long freeRamMemorySize() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Integer division by 1048576 converts bytes to whole MiB, dropping any remainder.
        return mi.availMem / 1048576L;
    }

    private long totalRamMemorySize() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.totalMem / 1048576L;
    }

    private void setProgressBarRam() {
        long percent;
        // Example: total 3800 MiB and free 1140 MiB give 1140 * 100 / 3800 = 30 percent free, so
        // the arc shows 70 percent used; integer division rounds the free share down.
        percent = freeRamMemorySize() * 100 / totalRamMemorySize();
        arcRamProgress.setProgress((int) (100 - percent));
        arcRamProgress.setTextColor(Color.WHITE);
    }

    /**
     * mode starts at 0, which is the value of AppOpsManager.MODE_ALLOWED; on API 19 and below the
     * op is never checked, so access counts as granted there.
     */
    private boolean isAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = null;
            int mode = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void loadGameAppRecyclerView(String appNameDelete) {
        // Each call starts a new task; a load started while an earlier one is still pending
        // replaces the adapter again when it finishes.
        new GetDatabaseList(appNameDelete).execute();
    }

    // Launchable, user-installed games other than this app
    private ArrayList<GameAppModel> getInstalledGameList() {
        ArrayList<GameAppModel> gameAppModels1 = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        List<ApplicationInfo> packs = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (int i = 0; i < packs.size(); i++) {
            ApplicationInfo p = packs.get(i);
            // Keeps apps with a launcher entry that are neither system nor updated system apps,
            // are not this app, and are marked as games by packageIsGame.
            if ((packageManager.getLaunchIntentForPackage(p.packageName) != null) && (p.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM &&
                    (p.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != ApplicationInfo.FLAG_UPDATED_SYSTEM_APP &&
                    !p.packageName.equalsIgnoreCase(context.getPackageName()) && packageIsGame(context, p.packageName)) {
                GameAppModel g = new GameAppModel();
                // The id is the current wall-clock time in milliseconds at the moment each entry
                // is built.
                g.setId(System.currentTimeMillis());
                g.setAppName(packageManager.getApplicationLabel(p).toString());
                g.setAppPackage(p.packageName);
                gameAppModels1.add(g);
            }
        }
        return gameAppModels1;
    }

    /**
     * Uses the same launchable, non-system, not-this-app filter as getInstalledGameList but
     * without the game test; the stored value is only a change detector for onResume.
     */
    private int getInstalledAppCount() {
        int appCount = 0;
        final PackageManager pm = getPackageManager();

        List<ApplicationInfo> packs = pm.getInstalledApplications(PackageManager.GET_GIDS);

        for (int i = 0; i < packs.size(); i++) {
            ApplicationInfo p = packs.get(i);
            if ((pm.getLaunchIntentForPackage(p.packageName) != null) && (p.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM &&
                    (p.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != ApplicationInfo.FLAG_UPDATED_SYSTEM_APP &&
                    !p.packageName.equalsIgnoreCase(getPackageName())) {
                appCount++;
            }
        }
        return appCount;
    }

    private void populateDatabase() {
        // The count is stored before the background inserts start, and PopulateDB stores it again
        // once they finish.
        GcPrefManager.getInstance(getApplication()).setAppCount(getInstalledAppCount());
        new PopulateDB().execute();
    }

    private void updateNewGames() {
        GcPrefManager.getInstance(getApplication()).setAppCount(getInstalledAppCount());
        new UpdateDB().execute();
    }

    /**
     * Android O and later expose a category field, checked against CATEGORY_GAME; older releases
     * use the FLAG_IS_GAME bit. A package that cannot be found is logged and treated as not a
     * game.
     */
    public boolean packageIsGame(Context context, String packageName) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return ai.category == ApplicationInfo.CATEGORY_GAME;
            } else {
                return (ai.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Util", "Package info not found for name: " + packageName, e);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 5845 (add games) and 6955 (boost) are handled; a non-OK result from either changes
        // nothing here.
        if (requestCode == 5845) {
            if (resultCode == Activity.RESULT_OK) {
                loadGameAppRecyclerView(null);
            }
        } else if (requestCode == 6955) {
            if (resultCode == Activity.RESULT_OK) {
                rateAppDialog(this);
                setArcProgressValue();
                InterstitialAdsManagerUtils.showInterstitialAd(this);
            }
        }
    }

    private void usageAccessPermissionDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Permission Required")
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.usage_access_auto_boost_message))
                .setPositiveButton("OK", (dialog, which) -> {
                    // The switch is set off first (the listener then does nothing, since isChecked
                    // is false), and the usage access settings screen is opened; access is
                    // re-checked by the listener on the next turn-on.
                    switchAutoBoost.setChecked(false);
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

    private void overlayPermissionDialog() {
        // Set before showing so that onResume does not stack a second copy while this activity
        // instance lives.
        isShown = 1;
        new MaterialAlertDialogBuilder(this)
                .setTitle("Permission Required")
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.overlay_auto_boost_message))
                .setPositiveButton("OK", (dialog, which) -> {
                    // The result for request code 7531 has no branch in onActivityResult; the
                    // overlay state is read again by the switch listener and the onResume check.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 7531);
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

    /**
     * Set true only by the battery dialog's OK button and cleared by onResume on the first return.
     */
    private boolean resumeAfterBG = false;

    private void checkAutoStart() {
        // The dialog appears only when the helper reports an auto-start setting for this device,
        // the manufacturer is not the one matched below, and the auto-start preference is still
        // set.
        if (AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable(context)) {
            boolean isSamsung = "samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER);
            if (!isSamsung) {
                // This preference is cleared only by the dialog's OK button, so tapping Cancel
                // lets the dialog return on later checks.
                if (GcPrefManager.getInstance(getApplication()).isAutoStart()) {
                    autoStartDialog();
                }
            }
        }
    }

    // Shows the MIUI permission hint when the MIUI version property is set
    private void checkMIUI() {
        try {
            // SystemProperties is not public API, so it is reached through reflection; get(String)
            // is static, so the receiver passed to invoke is not used.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class);
            String value = (String) method.invoke(spClz, "ro.miui.ui.version.code");
            // An empty value means the property is unset, and the row is hidden. If reflection
            // fails, the stack trace is printed and the row keeps the visibility set in the
            // layout.
            if (!value.isEmpty()) {
                rl_miui.setVisibility(View.VISIBLE);
                tv_allow_miui.setOnClickListener(view ->
                        setMIUIPermissionDialog(GcMainActivity.this));
            } else {
                rl_miui.setVisibility(View.GONE);

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void autoStartDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(GcMainActivity.this);
        builder.setTitle("Auto Start Permission");
        builder.setCancelable(false);
        builder.setMessage("Allow permission to enable app if system kills it");
        builder.setPositiveButton("OK", (dialog, which) -> {
            // The preference is cleared before the helper opens the settings screen, so the dialog
            // is not offered again even if the user changes nothing there.
            GcPrefManager.getInstance(getApplication()).disableAutoStart();
            dialog.dismiss();
            AutoStartPermissionHelper.getInstance().getAutoStartPermission(context);
        });
        builder.setNeutralButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    private void batteryOptimizationDialog() {
        // The "isshown" flag is written to 0 as soon as the dialog is shown, whichever button is
        // then pressed, so each install sees it at most once.
        if (showDialog == 1) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Background Running Permission")
                    .setMessage("For better experience this app needs this " +
                            "permission to run in background " +
                            "(for uninterrupted working of this app).")
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, which) -> {
                        // Marks that onResume should check the battery exemption again when the
                        // user returns from the settings request.
                        resumeAfterBG = true;
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
            // Only ask once
            SharedPreferences.Editor ed = preferences.edit();
            ed.putInt("isshown", 0);
            ed.apply();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popup = inflater.inflate(R.layout.gc_popup_layout, null);
        // The PopupWindow kept in mypopupWindow is the one built from popup with WRAP_CONTENT size
        // and focusable set to true.
        mypopupWindow = new PopupWindow(this);
        mypopupWindow.setFocusable(true);
        mypopupWindow.setContentView(popup);
        mypopupWindow = new PopupWindow(popup, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        TextView txtRate = popup.findViewById(R.id.txtRate);
        TextView txtShare = popup.findViewById(R.id.txtShare);
        TextView txtPrivacy = popup.findViewById(R.id.txtPrivacy);
        txtRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each popup action dismisses the popup first, so it is closed before the rate
                // dialog, share sheet or privacy screen appears.
                mypopupWindow.dismiss();
                GcAppRater.showRateDialogExclusive(GcMainActivity.this, R.layout.gc_rate_dialog, R.id.txtLater, R.id.txtRate);
            }
        });
        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mypopupWindow.dismiss();
                shareApp();
            }
        });
        txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mypopupWindow.dismiss();
                startActivity(new Intent(getApplicationContext(), GcPrivacyPolicy.class));
                InterstitialAdsManagerUtils.showInterstitialAd(GcMainActivity.this);
            }
        });
        // Each entry gets a black ripple over rounded_padding, and its background tint is then set
        // to white.
        txtRate.setBackground(getBackgroundDrawable(Color.BLACK, getResources().getDrawable(R.drawable.rounded_padding)));
        txtRate.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        txtShare.setBackground(getBackgroundDrawable(Color.BLACK, getResources().getDrawable(R.drawable.rounded_padding)));
        txtShare.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        txtPrivacy.setBackground(getBackgroundDrawable(Color.BLACK, getResources().getDrawable(R.drawable.rounded_padding)));
        txtPrivacy.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
    }


    public void shareApp() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The text is sent as ACTION_SEND with type text/plain, so the system lets the user choose
        // the receiving app.
        share.putExtra(android.content.Intent.EXTRA_TEXT, "Hey, check out this awesome app : " + "https://play.google.com/store/apps/details?id=com.brasalio.bostupgspeed");
        share.setType("text/plain");
        startActivity(share);
    }

    /**
     * Clears the "PREFS" entry keyed by the app name when it is "yes", deletes the row through the
     * DAO, and then reloads the grid on the UI thread.
     */
    public class DeleteAppFromDB extends AsyncTask {
        GameAppModel gameAppModel;

        public DeleteAppFromDB(GameAppModel gameAppModel) {
            this.gameAppModel = gameAppModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            SharedPreferences prefs = getSharedPreferences("PREFS", 0);
            SharedPreferences.Editor editor = prefs.edit();
            // A missing key reads as "no", so only keys already set to "yes" are rewritten.
            if (prefs.getString(gameAppModel.getAppName(), "no").equals("yes")) {
                editor.putString(gameAppModel.getAppName(), "no");
                editor.apply();
            }
            GcApplication.getInstance().getDatabase().getGameAppModelDao().delete(gameAppModel);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            GcMainActivity.this.loadGameAppRecyclerView(null);
        }
    }

    /**
     * Reads the whole table in the background, then on the UI thread optionally deletes entries by
     * name and rebuilds the grid adapter from the list it read.
     */
    private class GetDatabaseList extends AsyncTask {
        String appName;

        public GetDatabaseList(String appName) {
            this.appName = appName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The static list and the service list are the same object, so the in-place reverse
            // that follows is seen by both.
            gameAppModels = GcApplication.getInstance().getDatabase().getGameAppModelDao().getAll();
            GcForegroundService.GAME_APP_LIST = gameAppModels;
            Collections.reverse(gameAppModels);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Remove the entry with the given name, if one was passed
            if (appName != null) {
                for (int i = 0; i < gameAppModels.size(); i++) {
                    if (gameAppModels.get(i).getAppName().equals(appName)) {
                        // Every entry with a matching name gets its own delete task, and each of
                        // those reloads the grid when done; until then the adapter built below
                        // still shows the entry.
                        new DeleteAppFromDB(gameAppModels.get(i)).execute();
                    }
                    Log.d("loadError", String.valueOf(dbAppIcons.size()));
                }
            }
            // A new layout manager and a new adapter are attached on each load rather than
            // updating the existing adapter.
            recyclerView.setLayoutManager(new GridLayoutManager(GcMainActivity.this, 4));
            gcGameAppAdapter = new GcGameAppAdapter(context, gameAppModels);
            gcGameAppAdapter.setOnGameIconClick(GcMainActivity.this);
            recyclerView.setAdapter(gcGameAppAdapter);
            recyclerView.setNestedScrollingEnabled(false);
            // The empty-state layout is shown only when the table had no rows.
            if (gameAppModels.size() < 1) {
                layoutEmpty.setVisibility(View.VISIBLE);
            } else {
                layoutEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * First-boot seeding: inserts every installed game found by the scan, then loads the grid and
     * stores the installed-app count again.
     */
    private class PopulateDB extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            ArrayList<GameAppModel> installedAppList = getInstalledGameList();
            for (int i = 0; i < installedAppList.size(); i++) {
                GcApplication.getInstance().getDatabase().getGameAppModelDao().insert(installedAppList.get(i));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            loadGameAppRecyclerView(null);
            GcPrefManager.getInstance(getApplication()).setAppCount(getInstalledAppCount());
        }
    }

    /**
     * Deletes every row and reinserts the current installed-game scan, so entries that the scan
     * does not find are not kept after a rebuild.
     */
    private class UpdateDB extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            GcApplication.getInstance().getDatabase().getGameAppModelDao().deleteAll();
            ArrayList<GameAppModel> installedAppList = getInstalledGameList();
            for (int i = 0; i < installedAppList.size(); i++) {
                GcApplication.getInstance().getDatabase().getGameAppModelDao().insert(installedAppList.get(i));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            loadGameAppRecyclerView(null);
        }
    }
}
