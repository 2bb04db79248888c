/*
 * Robolectric tests for the main screen's auto-boost switch and for GcForegroundService. The first
 * test turns the switch on in three permission states: usage access denied, then overlay denied,
 * then both granted. At each step it checks the dialog, the switch, the stored preference and
 * whether the service starts or stops. The second test starts the service directly and feeds it
 * fake foreground events through the shadow UsageStatsManager, moving the main looper on so the
 * service reacts. It then reads which boost activities get started.
 */
package com.brasalio.bostupgspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.brasalio.bostupgspeed.gcactivity.GcAutoBoostActivity;
import com.brasalio.bostupgspeed.gcactivity.GcMainActivity;
import com.brasalio.bostupgspeed.gcservice.GcForegroundService;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** Job 9: the auto-boost switch and GcForegroundService. */
public class AutoBoostTest extends AppTestBase {

    /**
     * Sets the usage-stats app-op for this app's own uid and package in the shadow AppOpsManager.
     * MODE_ALLOWED makes the code under test see usage access as granted, and MODE_IGNORED makes
     * it see access as missing.
     */
    private void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void switchNeedsUsageAccessAndOverlayPermissionThenRunsTheService() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        GcMainActivity main = startMain().get();
        // With usage access ignored, the main screen shows a dialog on start. Its negative button
        // closes it so that later dialogMessage calls read the dialogs the switch opens.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Clears the services started at startup, so getNextStartedService sees only what the
        // switch starts. The null check below depends on this.
        shadowOf(app).clearStartedServices();
        SwitchButton toggle = main.findViewById(R.id.toggleAutoBoost);
        toggle.setChecked(true);
        assertTrue(dialogMessage().contains(app.getString(R.string.usage_access_auto_boost_message)));
        // A missing permission turns the switch back off after the dialog is shown.
        assertFalse(toggle.isChecked());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        toggle.setChecked(true);
        assertTrue(dialogMessage().contains(app.getString(R.string.overlay_auto_boost_message)));
        assertFalse(toggle.isChecked());
        // Without overlay permission, nothing is stored and no service is started.
        assertFalse(prefs().isAutoBoost());
        assertNull(shadowOf(app).getNextStartedService());

        // Once both permissions are granted, turning the switch on stores the preference and
        // starts GcForegroundService, and turning it off stops the service.
        ShadowSettings.setCanDrawOverlays(true);
        toggle.setChecked(true);
        assertTrue(prefs().isAutoBoost());
        assertEquals(GcForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        toggle.setChecked(false);
        assertFalse(prefs().isAutoBoost());
        assertEquals(GcForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Adds a MOVE_TO_FOREGROUND event for the package, dated 100 ms ago. It then advances the main
     * looper 1600 ms so that any work the service posted within that time runs and sees the event.
     */
    private void bringToFront(String packageName) {
        UsageStatsManager usageStats = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStats).addEvent(packageName, System.currentTimeMillis() - 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    @Test
    public void serviceBoostsAListedGameOncePerLaunch() {
        installApp("com.example.chess", "Chess", true);
        startMain();
        prefs().setAutoBoost(true);
        // Creates the service and delivers one start command (flags 0, start id 1). The service
        // must then be showing a foreground notification.
        ServiceController<GcForegroundService> service = Robolectric.buildService(GcForegroundService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        bringToFront("com.example.chess");
        Intent boost = nextStartedActivity();
        assertEquals(GcAutoBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("com.example.chess", boost.getStringExtra("BOOST_AND_LAUNCH_PACKAGE"));
        assertEquals("Chess", boost.getStringExtra("name"));
        // The app's own screen coming up between two chess events does not end the launch, so
        // chess is not boosted a second time.
        bringToFront(app.getPackageName());
        bringToFront("com.example.chess");
        assertNull("the same launch is boosted once", nextStartedActivity());

        // Another app coming to the front ends the launch and clears isBoostStarted, so the next
        // chess event counts as a new launch.
        bringToFront("com.example.notes");
        assertFalse(GcForegroundService.isBoostStarted);
        // With the preference off, a new launch is ignored. Turning it back on makes the next
        // launch boost again.
        prefs().setAutoBoost(false);
        bringToFront("com.example.chess");
        assertNull("auto boost off", nextStartedActivity());
        prefs().setAutoBoost(true);
        bringToFront("com.example.chess");
        assertNotNull(nextStartedActivity());

        // Once the service is destroyed, foreground events no longer start anything.
        service.destroy();
        bringToFront("com.example.notes");
        bringToFront("com.example.chess");
        assertNull(nextStartedActivity());
    }
}
