/*
 * onStartCommand creates the notification channel where needed, puts the service in the foreground
 * and restarts a runnable that reposts itself on the main looper. Each run calls
 * checkForegroundApp, which loads the game list into a public static on first use, reads the front
 * app from usage events and compares it with the boost state kept in the other two statics.
 * onDestroy stops the loop.
 */
package com.brasalio.bostupgspeed.gcservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.brasalio.bostupgspeed.R;
import com.brasalio.bostupgspeed.gcactivity.GcAutoBoostActivity;
import com.brasalio.bostupgspeed.gcapp.GcApplication;
import com.brasalio.bostupgspeed.gcmodel.GameAppModel;
import com.brasalio.bostupgspeed.gcutils.GcPrefManager;

import java.util.List;

/**
 * Auto boost: in the foreground, it checks every CHECK_INTERVAL ms which app is in front (usage
 * stats). When that is a game of GAME_APP_LIST and auto boost is on, it boosts and relaunches the
 * game through GcAutoBoostActivity, once per launch: gamePackage and isBoostStarted hold the game
 * boosted last until another app (not this one) comes to the front.
 */
public class GcForegroundService extends Service {
    /**
     * Null until the first load finishes; while it is null a check only starts the load.
     */
    public static List<GameAppModel> GAME_APP_LIST;
    public static String gamePackage;
    public static boolean isBoostStarted;
    private static final String CHANNEL_ID = "auto_boost";
    /**
     * Poll period in ms. foregroundPackage looks back over 60 s of events.
     */
    private static final long CHECK_INTERVAL = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run schedules the next one, so the loop runs until removeCallbacks; it runs on the main
     * thread because the handler uses the main looper.
     */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 and later need the channel before a notification can use its id;
            // creating it again with the same id does not add a second channel.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.auto_boost), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.auto_boost))
                .setContentText(getString(R.string.boost_notification))
                .setSmallIcon(R.drawable.ic_floating_boost)
                .build());
        // Removing before posting keeps repeated start commands from running several loops at
        // once.
        handler.removeCallbacks(check);
        handler.post(check);
        // The intent is not read, so a sticky restart with a null intent works the same way.
        return START_STICKY;
    }

    private void checkForegroundApp() {
        if (GAME_APP_LIST == null) {
            // Room refuses queries on the main thread, so the list is read on a background thread.
            // This run returns, and a later run uses the list once it is assigned.
            AsyncTask.execute(() -> GAME_APP_LIST = GcApplication.getInstance().getDatabase().getGameAppModelDao().getAll());
            return;
        }
        String frontPackage = foregroundPackage();
        // Null when no app came to the front in the last minute, for example when the same app has
        // stayed in front longer than that; the state is left unchanged.
        if (frontPackage == null) {
            return;
        }
        GameAppModel game = null;
        // Packages are the table's key, so at most one model matches.
        for (GameAppModel model : GAME_APP_LIST) {
            if (model.getAppPackage().equals(frontPackage)) {
                game = model;
            }
        }
        if (game == null) {
            // This app is exempt because GcAutoBoostActivity comes to the front during a boost.
            // Trace: game G in front, so G is boosted; the boost screen in front leaves the flag
            // set; G relaunched matches gamePackage and is skipped; the launcher in front clears
            // the flag; G in front again boosts again.
            if (!frontPackage.equals(getPackageName())) {
                isBoostStarted = false;
            }
            return;
        }
        // With auto boost off, it returns without touching gamePackage or isBoostStarted.
        if (!GcPrefManager.getInstance(getApplication()).isAutoBoost() || (isBoostStarted && frontPackage.equals(gamePackage))) {
            return;
        }
        // Set before the activity starts so that the next run, 1.5 s later, already treats this
        // launch as boosted.
        gamePackage = frontPackage;
        isBoostStarted = true;
        startActivity(new Intent(this, GcAutoBoostActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("BOOST_AND_LAUNCH_PACKAGE", frontPackage)
                .putExtra("name", game.getAppName()));
    }

    /**
     * The app that last came to the front within the last minute, or null.
     */
    private String foregroundPackage() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Events from the last 60 s, read in time order; the loop keeps the package of the last
        // move to the foreground.
        UsageEvents events = usageStatsManager.queryEvents(now - 60000, now);
        // One Event object is reused and overwritten by each getNextEvent call.
        UsageEvents.Event event = new UsageEvents.Event();
        String frontPackage = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                frontPackage = event.getPackageName();
            }
        }
        return frontPackage;
    }

    @Override
    public void onDestroy() {
        // The handler is tied to the main looper, not to the service, so without this the loop
        // would keep running after the service is destroyed.
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
