/*
 * Tests for the settings screen and the three overlay features it controls: crosshair, FPS meter
 * and floating boost button. The first tests press the reward buttons and check the stored
 * preferences, the switches, the turn-off links and the started or stopped services. They also
 * cover the dialog and the round trip through the overlay-permission screen when permission is
 * missing. The last tests check each overlay window directly: its gravity, type and flags, the FPS
 * text, tap and drag on the floating button, and removal when the overlay's service is destroyed
 * or Takt is finished.
 */
package com.brasalio.bostupgspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brasalio.bostupgspeed.gcactivity.GcAutoBoostActivity;
import com.brasalio.bostupgspeed.gcactivity.GcMainActivity;
import com.brasalio.bostupgspeed.gcactivity.GcSettingsActivity;
import com.brasalio.bostupgspeed.gcservice.GcCrossHairService;
import com.brasalio.bostupgspeed.gcservice.GcFloatingViewService;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import jp.wasabeef.takt.Takt;

/** Jobs 10 to 13: the settings screen, the FPS meter, the crosshair and the floating button. */
public class SettingsTest extends AppTestBase {

    /**
     * Opens settings through the main screen's settings icon, so the activity is built from the
     * intent main actually started for a result. Services started by main are cleared first, so
     * nextService() sees only what settings starts.
     */
    private GcSettingsActivity openSettings() {
        GcMainActivity main = startMain().get();
        main.findViewById(R.id.imgSetting).performClick();
        shadowOf(app).clearStartedServices();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GcSettingsActivity.class, intent).setup().get();
    }

    /**
     * Throws NullPointerException when no service was started, because getNextStartedService then
     * returns null.
     */
    private String nextService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void rewardsTurnTheFeaturesOnAndTurnOffTurnsThemOff() {
        // Overlay permission is granted from the start, so the reward buttons turn features on
        // without a dialog.
        ShadowSettings.setCanDrawOverlays(true);
        GcSettingsActivity settings = openSettings();
        idle();
        // Each card, with its coloured strip as tall as the card, and the ad slot lie on the screen
        int[][] cards = {{R.id.layoutCrosshair, R.id.layoutLeft}, {R.id.layoutFps, R.id.layoutLeft1},
                {R.id.layoutFloating, R.id.layoutLeft2}, {R.id.fl_native_ad, R.id.fl_native_ad}};
        // Each card must have a positive height and end inside the decor view, and its strip must
        // be exactly as tall as the card. The ad slot is paired with itself, so for the ad only
        // the on-screen check has an effect.
        for (int[] card : cards) {
            View view = settings.findViewById(card[0]);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= settings.getWindow().getDecorView().getHeight());
            assertEquals(view.getHeight(), settings.findViewById(card[1]).getHeight());
        }
        assertTrue(texts(settings.findViewById(R.id.fl_native_ad)).contains("Test ad: /6499/example/native"));
        // A reward tap on the crosshair card stores the preference, checks its switch, shows the
        // turn-off link and starts GcCrossHairService. Turn-off then reverses the preference and
        // stops that service.
        settings.findViewById(R.id.tv_cross_reward_btn).performClick();
        idle();
        assertTrue(prefs().isCrosshairEnabled());
        assertTrue(((SwitchButton) settings.findViewById(R.id.checkedCrosshair)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_cross_turnoff).getVisibility());
        assertEquals(GcCrossHairService.class.getName(), nextService());
        settings.findViewById(R.id.tv_cross_turnoff).performClick();
        assertFalse(prefs().isCrosshairEnabled());
        assertEquals(GcCrossHairService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // A double tap, before the first ad has loaded: no loading dialog is left over the screen
        long showing = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        // The count of dialogs showing before these taps is the baseline. After two fast taps on
        // FPS and one on floating, the same count must be showing.
        settings.findViewById(R.id.tv_fps_reward_btn).performClick();
        settings.findViewById(R.id.tv_fps_reward_btn).performClick();
        settings.findViewById(R.id.tv_float_reward_btn).performClick();
        idle();
        assertEquals(showing, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertTrue(prefs().isFPSEnabled());
        // Exactly one overlay exists, the FPS meter. GcFloatingViewService is only recorded as
        // started, not created, so it adds no window here.
        assertEquals(1, overlays().size());
        assertEquals(GcFloatingViewService.class.getName(), nextService());

        // A fresh settings activity, built without an intent, must restore the switches from the
        // stored state: FPS and floating on, crosshair off.
        GcSettingsActivity reopened = Robolectric.buildActivity(GcSettingsActivity.class).setup().get();
        assertTrue(((SwitchButton) reopened.findViewById(R.id.checkedFps)).isChecked());
        assertTrue(((SwitchButton) reopened.findViewById(R.id.checkedFloating)).isChecked());
        assertFalse(((SwitchButton) reopened.findViewById(R.id.checkedCrosshair)).isChecked());
        // Turning FPS off clears the preference and removes its overlay.
        reopened.findViewById(R.id.tv_fps_turnoff).performClick();
        assertFalse(prefs().isFPSEnabled());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void withoutOverlayPermissionTheSettingsScreenTurnsItOnOnReturn() {
        // No overlay permission is granted here, so the FPS reward tap shows the overlay dialog
        // first.
        GcSettingsActivity settings = openSettings();
        settings.findViewById(R.id.tv_fps_reward_btn).performClick();
        assertTrue(dialogMessage().contains(app.getString(R.string.overlay_fps_message)));
        // The positive button starts ACTION_MANAGE_OVERLAY_PERMISSION for a result, and FPS stays
        // off until that result arrives.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertFalse(prefs().isFPSEnabled());
        // The overlay settings screen always returns RESULT_CANCELED
        ShadowSettings.setCanDrawOverlays(true);
        // The feature turns on even though the result is RESULT_CANCELED, because the permission
        // is granted by then. The screen therefore has to check the permission itself, not the
        // result code.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(prefs().isFPSEnabled());
        assertTrue(((SwitchButton) settings.findViewById(R.id.checkedFps)).isChecked());
    }

    @Test
    public void fpsMeterShowsTheFramesPerSecondAtTheTopCentreOverOtherApps() {
        // Starts the Takt meter directly. Its one overlay must be an application overlay placed at
        // top centre.
        Takt.play();
        View stage = overlays().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) stage.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        // Sixty idle steps of 16 ms move about 960 ms of looper time, so the meter updates its
        // text. The pattern needs a positive number with no leading zero, followed by " FPS".
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        String fps = ((TextView) stage.findViewById(jp.wasabeef.takt.R.id.takt_fps)).getText().toString();
        assertTrue(fps, fps.matches("[1-9][0-9]* FPS"));
        Takt.finish();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void crosshairSitsAtTheCentreTakingNoTouchesWhileTheServiceRuns() {
        // Only create() is run, so the crosshair window is added during creation. The flag check
        // masks out the other flags and requires both NOT_TOUCHABLE and NOT_FOCUSABLE to be set.
        ServiceController<GcCrossHairService> service = Robolectric.buildService(GcCrossHairService.class).create();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        assertEquals(Gravity.CENTER, params.gravity);
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                params.flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
        // Destroying the service must remove the crosshair window.
        service.destroy();
        assertTrue(overlays().isEmpty());
    }

    /**
     * Builds an event whose down time and event time are both now, at (x, y) with meta state 0,
     * and dispatches it straight to the view.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void floatingButtonBoostsOnATapAndMovesWhenDragged() {
        ServiceController<GcFloatingViewService> service = Robolectric.buildService(GcFloatingViewService.class).create();
        View button = overlays().get(0);
        assertEquals(app.getString(R.string.boost), ((TextView) button).getText().toString());
        // A down and up at the same point count as a tap and start GcAutoBoostActivity.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        Intent intent = nextStartedActivity();
        assertEquals(GcAutoBoostActivity.class.getName(), intent.getComponent().getClassName());
        // Started from the floating button, the boost activity finishes with RESULT_CANCELED and
        // launches nothing afterwards.
        GcAutoBoostActivity boost = Robolectric.buildActivity(GcAutoBoostActivity.class, intent).setup().get();
        idle();
        assertTrue("boosts, then only finishes", boost.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(boost).getResultCode());
        assertEquals(null, nextStartedActivity());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int x = params.x;
        int y = params.y;
        // A drag from (10, 10) to (110, 60) must move the window's x by 100 and y by 50. Being a
        // drag, it must not start a boost.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 110, 60);
        touch(button, MotionEvent.ACTION_UP, 110, 60);
        assertEquals(x + 100, params.x);
        assertEquals(y + 50, params.y);
        assertEquals(null, nextStartedActivity());
        // Destroying the service must remove the button's window.
        service.destroy();
        assertTrue(overlays().isEmpty());
    }
}
