/*
 * Base for the app's Robolectric tests. Before each test it sends AsyncTask work to a private
 * single-thread executor, sets the device memory, pauses frames and moves the main clock forward.
 * db() queues DAO calls on that same executor, so each db() call waits for the app tasks queued
 * before it, and idle() combines that wait with main-looper time. Helpers install fake apps, store
 * games, and read texts from views, rows and dialogs, as well as logs, overlay windows and started
 * activities. After each test the FPS meter, executor, database and shared statics are torn down.
 */
package com.brasalio.bostupgspeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasalio.bostupgspeed.gcactivity.GcMainActivity;
import com.brasalio.bostupgspeed.gcapp.GcApplication;
import com.brasalio.bostupgspeed.gcdatabase.GameAppModelDao;
import com.brasalio.bostupgspeed.gcmodel.GameAppModel;
import com.brasalio.bostupgspeed.gcservice.GcForegroundService;
import com.brasalio.bostupgspeed.gcutils.GcPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import jp.wasabeef.takt.Takt;

/**
 * Runs the app's AsyncTasks on one background thread that idle() waits for, and clears the app's
 * static state after each test (one process hosts every test here).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Cast to GcApplication for getDatabase.
     */
    protected GcApplication app;
    /**
     * One thread, so tasks run one at a time in the order they were submitted.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void setUpApp() {
        app = (GcApplication) RuntimeEnvironment.getApplication();
        // AsyncTask background work then runs on this real thread instead of waiting in
        // Robolectric's paused default executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // 1500 MiB free of 4000 MiB.
        setMemory(1500, 4000);
        // One frame for each idle call: the FPS meter asks for frames without end
        ShadowChoreographer.setPaused(true);
        // Past the one-second guard against double taps on the main screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void resetStatics() throws Exception {
        // Stops any FPS meter a test started.
        Takt.finish();
        // The default executor is restored before this one is shut down.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.shutdown();
        // Waits up to 5 s for queued tasks, so none is still using the database when it closes.
        background.awaitTermination(5, TimeUnit.SECONDS);
        app.getDatabase().close();
        // Nulling the private singleton field makes the next getInstance build a new GcPrefManager
        // instead of reusing one built for another test.
        java.lang.reflect.Field pref = GcPrefManager.class.getDeclaredField("gcPrefManager");
        pref.setAccessible(true);
        pref.set(null, null);
        // Restores the statics to their initial values so the foreground check and boost state
        // start fresh.
        GcForegroundService.GAME_APP_LIST = null;
        GcForegroundService.gamePackage = null;
        GcForegroundService.isBoostStarted = false;
        GcMainActivity.gcCallback = null;
    }

    /** The device's free and total memory, in MiB (Robolectric's default total is 0). */
    protected void setMemory(long freeMegs, long totalMegs) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Example: 1500 MiB is 1500 × 1048576 = 1,572,864,000 bytes.
        memoryInfo.availMem = freeMegs * 1048576L;
        memoryInfo.totalMem = totalMegs * 1048576L;
        // The ActivityManager shadow returns this object from getMemoryInfo.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    /** Runs a database call off the main thread, as Room requires. */
    protected <T> T db(Function<GameAppModelDao, T> call) {
        try {
            // get() blocks until the call has run; any failure, including one from the DAO,
            // becomes an AssertionError carrying the cause.
            return background.submit(() -> call.apply(app.getDatabase().getGameAppModelDao())).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected List<String> storedPackages() {
        // Sorted so that assertions do not depend on the table's row order.
        return db(dao -> dao.getAll().stream().map(GameAppModel::getAppPackage).sorted().collect(Collectors.toList()));
    }

    protected GcPrefManager prefs() {
        // The shared singleton; after the reset in resetStatics each test gets a new one.
        return GcPrefManager.getInstance(app);
    }

    /** Lets the app's background tasks and what they post to the main thread finish. */
    protected void idle() {
        // Each round waits for the background queue to drain with a no-op task, then runs 20 ms of
        // main-looper time. Twenty rounds, 400 ms in all, let chains such as a task whose
        // onPostExecute starts another task settle.
        for (int i = 0; i < 20; i++) {
            db(dao -> null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected ActivityController<GcMainActivity> startMain() {
        // setup() drives the activity through create, start, resume and visible; idle() then lets
        // its loading tasks finish.
        ActivityController<GcMainActivity> controller = Robolectric.buildActivity(GcMainActivity.class).setup();
        idle();
        return controller;
    }

    protected void installApp(String packageName, String label, boolean game) {
        // Shorthand: no flags, with a launcher activity.
        installApp(packageName, label, game, 0, true);
    }

    /** Installs an app with the given flags; a game has the GAME category. */
    protected void installApp(String packageName, String label, boolean game, int flags, boolean launchable) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = flags;
        // The GAME category is the only difference between a game and any other installed app
        // here.
        packageInfo.applicationInfo.category = game ? ApplicationInfo.CATEGORY_GAME : ApplicationInfo.CATEGORY_UNDEFINED;
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).installPackage(packageInfo);
        // Each fake app gets an icon, so code that loads icons receives a drawable.
        shadowOf(pm).setApplicationIcon(packageName, new ColorDrawable(0xFF00FF00));
        // The MAIN/LAUNCHER filter makes getLaunchIntentForPackage return an intent; with
        // launchable false it returns null, and GcAutoBoostActivity then leaves the app alone.
        if (launchable) {
            ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
            shadowOf(pm).addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        }
    }

    protected void storeGame(String packageName, String name) {
        // The id stays 0; the package is the key, so storing the same package twice replaces the
        // first row.
        GameAppModel model = new GameAppModel();
        model.setAppPackage(packageName);
        model.setAppName(name);
        db(dao -> {
            dao.insert(model);
            return null;
        });
    }

    /** Every text shown under a view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown skips hidden views and views under hidden parents; the recursion collects texts
        // depth first, in child order.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The app names that a list's rows show, in order. */
    protected static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only the rows currently laid out as children, and expects each to contain a
            // txtAppName view.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString());
        }
        return names;
    }

    /** The row of a list whose texts include the given one. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The given text must equal one whole TextView text, not just part of it.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure lists every text in the list to show what was there.
        throw new AssertionError(text + " not in " + texts(list));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest alert dialog (framework or AppCompat). */
    protected static void clickDialogButton(int which) {
        Dialog dialog = latestDialog();
        // The framework and AppCompat AlertDialog classes are unrelated, so each needs its own
        // cast; which is a DialogInterface button constant.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Runs what the click posts to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static String dialogMessage() {
        // Returned in List.toString form, such as "[a, b]", for substring checks.
        return texts(latestDialog().getWindow().getDecorView()).toString();
    }

    protected static boolean logged(String text) {
        // Matches part of any message logged since the last ShadowLog.clear.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    /** The windows shown over other apps. */
    protected List<View> overlays() {
        // Only windows of type TYPE_APPLICATION_OVERLAY count, so activity and dialog windows are
        // left out; the rest keep the order in which they were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()
                .stream().filter(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type
                        == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).collect(Collectors.toList());
    }

    protected Intent nextStartedActivity() {
        // Removes the intent from the queue; null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }
}
