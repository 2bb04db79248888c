/*
 * Sets up process-wide state when the app process is created: a Room database, a Takt frame-rate
 * meter, the mobile ads SDK, an AppOpenManager, and the background services the user has turned
 * on. Other classes reach the database through getInstance().getDatabase(), which works only after
 * onCreate has run. The public start and stop methods let screens switch the floating widget and
 * crosshair services on or off later. initServices does the same once at launch, guided by
 * GcPrefManager preferences, and skips any service that is already running.
 */
package com.brasalio.bostupgspeed.gcapp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.room.Room;

import com.brasalio.bostupgspeed.R;
import com.brasalio.bostupgspeed.gcdatabase.GcAppDatabase;
import com.brasalio.bostupgspeed.gcservice.GcCrossHairService;
import com.brasalio.bostupgspeed.gcservice.GcFloatingViewService;
import com.brasalio.bostupgspeed.gcservice.GcForegroundService;
import com.brasalio.bostupgspeed.gcservice.GcKeepAlive;
import com.brasalio.bostupgspeed.gcservice.GcMainService;
import com.brasalio.bostupgspeed.gcutils.AppOpenManager;
import com.brasalio.bostupgspeed.gcutils.GcPrefManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import jp.wasabeef.takt.Audience;
import jp.wasabeef.takt.Seat;
import jp.wasabeef.takt.Takt;

public class GcApplication extends Application {
    public static boolean mBound = false;
    private static GcApplication sInstance;
    private GcAppDatabase mDatabase;
    public static GcKeepAlive alarm;

    public static Context contextOfApplication;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, because getInstance is called a few lines below while configuring Takt, and
        // it returns null until this assignment.
        sInstance = this;

        // Built once per process; Room's builder rejects main-thread queries by default, so
        // callers of getDatabase must query from a background thread.
        mDatabase = Room.databaseBuilder(getApplicationContext(), GcAppDatabase.class, "database").build();
        // Only configures the meter: top centre, every 250 ms, neon green, size 15, with fps
        // callbacks ignored; it is started by Takt.play in initServices.
        Takt.stock(getInstance())
                .seat(Seat.TOP_CENTER)
                .interval(250)
                .color(getResources().getColor(R.color.neon_green))
                .size(15)
                .alpha(1.0f)
                .listener(new Audience() {
                    @Override
                    public void heartbeat(double fps) {
                    }
                })
                .useCustomControl();
        //Initialize Ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        new AppOpenManager(this);

        initServices();
    }

    /**
     * synchronized only guards the read; sInstance is null before onCreate runs.
     */
    public static synchronized GcApplication getInstance() {
        return sInstance;
    }

    public GcAppDatabase getDatabase() {
        return mDatabase;
    }


    /***BOOST SERVICE WIDGET CONTROL*/
    public void initializeWidgetService() {
        // Starting an already running service does not create a second one; it only delivers
        // another start command.
        startService(new Intent(GcApplication.this, GcFloatingViewService.class));
    }

    public void stopWidgetService() {
        // Stopping a service that is not running has no effect.
        stopService(new Intent(GcApplication.this, GcFloatingViewService.class));
    }

    /***BOOST CROSSHAIR SERVICE */
    public void initializeCrossHairService() {
        startService(new Intent(GcApplication.this, GcCrossHairService.class));
    }

    public void stopCrossHairService() {
        stopService(new Intent(GcApplication.this, GcCrossHairService.class));
    }

    private void initServices() {
        // The main service is always started. The others start only when their preference is
        // enabled and they are not already running. On Android 8 and later a process created in
        // the background may not start them; they then start with the next process start.
        if (!isMyServiceRunning(GcMainService.class)) {
            Intent i = new Intent(this, GcMainService.class);
            try {
                startService(i);
            } catch (IllegalStateException notAllowedInBackground) {
            }
        }
        // finish followed by play restarts the meter; if finish throws, play is still attempted
        // once.
        if (GcPrefManager.getInstance(this).isFPSEnabled()) {

            try {
                Takt.finish();
                Takt.play();
            } catch (Exception e) {
                Takt.play();
            }
        }
        if (GcPrefManager.getInstance(this).isCrosshairEnabled()) {
            if (!isMyServiceRunning(GcCrossHairService.class)) {
                try {
                    startService(new Intent(this, GcCrossHairService.class));
                } catch (IllegalStateException notAllowedInBackground) {
                }
            }
        }
        if (GcPrefManager.getInstance(this).isWidgetEnabled()) {
            if (!isMyServiceRunning(GcFloatingViewService.class)) {
                try {
                    startService(new Intent(this, GcFloatingViewService.class));
                } catch (IllegalStateException notAllowedInBackground) {
                }
            }
        }
        if (GcPrefManager.getInstance(this).isAutoBoost()) {
            // On Android 8 and later ContextCompat calls startForegroundService, and the started
            // service must then call startForeground shortly afterwards.
            if (!isMyServiceRunning(GcForegroundService.class)) {
                Intent serviceIntent = new Intent(this, GcForegroundService.class);
                serviceIntent.putExtra("inputExtra", "Foreground Service Example in Android");
                ContextCompat.startForegroundService(this, serviceIntent);
            }
        }
    }

    /**
     * Matches by fully qualified class name; on Android 8 and later getRunningServices reports
     * only this app's own services, which is all this check needs.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
