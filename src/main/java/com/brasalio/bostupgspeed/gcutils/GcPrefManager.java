/*
 * Keeps the app's settings as booleans and ints in one private SharedPreferences file, reached
 * through a single shared instance. Every setter writes with apply(), so a later read in the same
 * process sees the new value at once while the disk write finishes in the background. Auto boost
 * can be paused briefly: pauseAutoBoost stores false and posts a restore to true two seconds later
 * on a main-thread Handler, and setAutoBoost clears any such pending restore. A counter of
 * auto-start clicks decides whether isAutoStart still reports true.
 */
package com.brasalio.bostupgspeed.gcutils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.brasalio.bostupgspeed.gcservice.GcForegroundService;

public class GcPrefManager {

    /**
     * Name of the preferences file; the other constants are keys inside it.
     */
    private final String PREF_MASTER = "PREF_MASTER";
    private final String APP_COUNT = "APP_COUNT";
    private final String FPS_ENABLED = "FPS_ENABLED";
    private final String FLOATING_WIDGET = "FLOATING_WIDGET";
    private final String CROSSHAIR_WIDGET = "CROSSHAIR_WIDGET";
    private final String AUTO_START_CALL = "AUTO_START_CALL";
    private final String IS_FIRST_BOOT = "IS_FIRST_BOOT";
    private final String IS_AUTO_BOOST = "IS_AUTO_BOOST";
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static GcPrefManager gcPrefManager;
    private SharedPreferences sharedPreferences;
    private Application application;
    /**
     * Bound to the main Looper, so the delayed restore in pauseAutoBoost runs on the UI thread,
     * and setAutoBoost can clear it because both use this same handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private GcPrefManager(Application application) {
        this.application = application;
        sharedPreferences = application.getSharedPreferences(PREF_MASTER, Context.MODE_PRIVATE);
    }

    /**
     * The application argument is only used on the first call; later calls ignore it and return
     * the existing instance.
     */
    public static GcPrefManager getInstance(Application application) {
        if (gcPrefManager == null)
            gcPrefManager = new GcPrefManager(application);
        return gcPrefManager;
    }

    public boolean isFPSEnabled() {
        return sharedPreferences.getBoolean(FPS_ENABLED, false);
    }

    public void turnOnFPS() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FPS_ENABLED, true);
        editor.apply();
    }

    public void turnOffFPS() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FPS_ENABLED, false);
        editor.apply();
    }

    public boolean isWidgetEnabled() {
        return sharedPreferences.getBoolean(FLOATING_WIDGET, false);
    }

    public void turnOnWidget() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FLOATING_WIDGET, true);
        editor.apply();
    }

    public void turnOffWidget() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FLOATING_WIDGET, false);
        editor.apply();
    }

    public boolean isCrosshairEnabled() {
        return sharedPreferences.getBoolean(CROSSHAIR_WIDGET, false);
    }

    public void turnOnCrosshair() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CROSSHAIR_WIDGET, true);
        editor.apply();
    }

    public void turnOffCrosshair() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CROSSHAIR_WIDGET, false);
        editor.apply();
    }

    /**
     * The stored flag means first boot is already done, hence the negation: with the key absent
     * the read gives false, so this returns true until setFirstBoot has run.
     */
    public boolean isFirstBoot() {
        return !sharedPreferences.getBoolean(IS_FIRST_BOOT, false);
    }

    public void setFirstBoot() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_FIRST_BOOT, true);
        editor.apply();
    }

    public boolean isAutoBoost() {
        return sharedPreferences.getBoolean(IS_AUTO_BOOST, false);
    }

    public void setAutoBoost(boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_AUTO_BOOST, value);
        editor.apply();
        // A choice made here wins over a pending restore from pauseAutoBoost.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the service statics, then turns auto boost off and back on 2000 ms later, on the main
     * Looper. A setAutoBoost call in between cancels the delayed write.
     */
    public void pauseAutoBoost(String gamePackage) {
        // Records the game on the service's static fields before auto boost is switched off.
        GcForegroundService.gamePackage = gamePackage;
        GcForegroundService.isBoostStarted = true;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_AUTO_BOOST, false);
        editor.apply();
        // Each call posts its own restore, so two calls one second apart leave two pending
        // restores, and the first sets true two seconds after the first call.
        handler.postDelayed(() -> {
            SharedPreferences.Editor editor1 = sharedPreferences.edit();
            editor1.putBoolean(IS_AUTO_BOOST, true);
            editor1.apply();
        }, 2000);
    }

    public int getAppCount() {
        return sharedPreferences.getInt(APP_COUNT, 0);
    }

    public void setAppCount(int count) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(APP_COUNT, count);
        editor.apply();
    }

    public boolean isAutoStart() {
        // Absent key counts as 0, so this is true for 0 or 1 clicks and false from the second
        // click on.
        return sharedPreferences.getInt(AUTO_START_CALL, 0) < 2;
    }

    public void autoStartClicked() {
        // Counts up from 0 when the key has never been written.
        int click = sharedPreferences.getInt(AUTO_START_CALL, 0) + 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(AUTO_START_CALL, click);
        editor.apply();
    }

    public void disableAutoStart() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 100 is far above the threshold of 2, so isAutoStart reports false after this.
        editor.putInt(AUTO_START_CALL, 100);
        editor.apply();
    }
}
