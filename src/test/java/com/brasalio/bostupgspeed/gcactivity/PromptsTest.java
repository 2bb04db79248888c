/*
 * Tests the main screen's permission prompts under Robolectric. Each test sets up the device
 * (maker, power state, app-op mode or system property), starts GcMainActivity, then reads or
 * clicks the newest dialog and checks which screen was started. A prompt counts as not shown again
 * when latestDialog() still returns the same dialog object after a fresh start.
 * controller.pause().resume() replays onResume, so a changed grant is checked without restarting
 * the activity.
 */
package com.brasalio.bostupgspeed.gcactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.brasalio.bostupgspeed.AppTestBase;
import com.brasalio.bostupgspeed.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** Job 15: the prompts of the main screen. */
public class PromptsTest extends AppTestBase {

    @Test
    public void batteryPromptOnceThenAutoStartPromptUntilOk() {
        // The maker and the activity registered below together let the Xiaomi auto-start screen
        // resolve through the package manager, which the auto-start prompt needs.
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName autoStart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoStart);
        ActivityController<GcMainActivity> controller = startMain();
        assertTrue(dialogMessage().contains("Background Running Permission"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStartedActivity().getAction());

        // Granting the battery exemption and then replaying onResume moves the flow from the
        // battery prompt to the auto-start prompt.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        controller.pause().resume();
        assertTrue(dialogMessage().contains("Auto Start Permission"));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);

        // A fresh start after Cancel must ask again. Only OK stops the auto-start prompt.
        startMain();
        assertTrue("asked again after Cancel", dialogMessage().contains("Auto Start Permission"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(autoStart, nextStartedActivity().getComponent());
        // Kept for an identity check: if the next start shows no prompt, latestDialog() still
        // returns this same object.
        android.app.Dialog okDialog = latestDialog();
        startMain();
        assertSame("not asked after OK", okDialog, latestDialog());
    }

    @Test
    public void batteryPromptIsShownOncePerInstall() {
        startMain();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        android.app.Dialog batteryDialog = latestDialog();
        startMain();
        assertSame(batteryDialog, latestDialog());
    }

    @Test
    public void overlayPromptOnResumeOnceUsageAccessIsGranted() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access starts denied, so the overlay prompt may only appear after the grant below
        // and the replayed onResume.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        ActivityController<GcMainActivity> controller = startMain();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        assertTrue(dialogMessage().contains(app.getString(R.string.overlay_auto_boost_message)));
    }

    @Test
    public void miuiHintOpensItsDialog() {
        GcMainActivity plain = startMain().get();
        assertEquals(View.GONE, plain.findViewById(R.id.rl_miui).getVisibility());
        // The MIUI version property makes the next start show the hint row that was GONE on the
        // plain device.
        ShadowSystemProperties.override("ro.miui.ui.version.code", "13");
        GcMainActivity miui = startMain().get();
        assertEquals(View.VISIBLE, miui.findViewById(R.id.rl_miui).getVisibility());
        miui.findViewById(R.id.tv_allow_miui).performClick();
        // Clicking allow in the hint's own dialog must start the MIUI permission editor action.
        latestDialog().findViewById(R.id.txtAllow).performClick();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", nextStartedActivity().getAction());
    }
}
