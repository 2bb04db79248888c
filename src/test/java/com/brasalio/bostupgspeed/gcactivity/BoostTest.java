/*
 * Tests for GcAutoBoostActivity started in two ways, plus the main screen's rate prompt and its
 * menu. Tapping a game boosts it, launches it and marks it in GcForegroundService's static fields,
 * pausing auto boost for two seconds. The boost button starts the activity for a result, and main
 * then shows the rate prompt, a refreshed RAM arc and an interstitial ad. rateAppDialog's schedule
 * is driven through the "app_rater" preferences. The menu popup covers rating, sharing and the
 * privacy policy screen.
 */
package com.brasalio.bostupgspeed.gcactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasalio.bostupgspeed.AppTestBase;
import com.brasalio.bostupgspeed.R;
import com.brasalio.bostupgspeed.gcservice.GcForegroundService;
import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Jobs 7, 8 and 14: boost and launch, the boost button with the rate prompt, the menu. */
public class BoostTest extends AppTestBase {

    /**
     * Builds and sets up the boost activity from the intent, then idles so its posted work runs
     * before the checks.
     */
    private GcAutoBoostActivity runBoost(Intent intent) {
        GcAutoBoostActivity boost = Robolectric.buildActivity(GcAutoBoostActivity.class, intent).setup().get();
        idle();
        return boost;
    }

    @Test
    public void tappingAGameBoostsItPausesAutoBoostAndLaunchesIt() {
        installApp("com.example.chess", "Chess", true);
        installApp("com.example.notes", "Notes", false);
        // Auto boost starts on, so the test can see it paused and then restored.
        prefs().setAutoBoost(true);
        GcMainActivity main = startMain().get();
        RecyclerView grid = main.findViewById(R.id.rcvApps);
        row(grid, "Chess").findViewById(R.id.imgAppIcon).performClick();
        // A tap on the icon starts the boost activity directly, not for a result.
        Intent intent = nextStartedActivity();
        assertEquals(GcAutoBoostActivity.class.getName(), intent.getComponent().getClassName());

        GcAutoBoostActivity boost = runBoost(intent);
        assertEquals("Boosting Chess…", ((TextView) boost.findViewById(R.id.txtBoosting)).getText().toString());
        // Notes, the only non-game app, is the last package the shadow ActivityManager recorded as
        // a background package. The game being launched is not that package.
        assertEquals("com.example.notes",
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        // After boosting, the activity launches chess and finishes. It sets gamePackage and
        // isBoostStarted so the service treats this launch as already boosted.
        assertEquals("com.example.chess", nextStartedActivity().getComponent().getPackageName());
        assertTrue(boost.isFinishing());
        assertEquals("com.example.chess", GcForegroundService.gamePackage);
        assertTrue(GcForegroundService.isBoostStarted);
        // The preference is off straight after the boost and back on after two seconds of looper
        // time.
        assertFalse(prefs().isAutoBoost());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(prefs().isAutoBoost());

        // With auto boost off, a tap leaves it off
        prefs().setAutoBoost(false);
        // When auto boost was off, the delayed step must not turn it on.
        runBoost(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(prefs().isAutoBoost());
    }

    @Test
    public void boostButtonReturnsOkThenRatePromptArcAndInterstitial() {
        GcMainActivity main = startMain().get();
        // The boost button starts the activity for a result with request code 6955, and the
        // activity finishes with RESULT_OK.
        main.findViewById(R.id.txtBoost).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(6955, request.requestCode);
        GcAutoBoostActivity boost = runBoost(request.intent);
        assertEquals(Activity.RESULT_OK, shadowOf(boost).getResultCode());
        assertTrue(boost.isFinishing());

        // 1000 MiB free of 4000 MiB leaves 25% free, so the arc must show 75.
        setMemory(1000, 4000);
        // Clears the log so logged() sees only lines written after this result.
        ShadowLog.clear();
        // Delivering RESULT_OK to main must show the rate dialog, update the arc and log that the
        // interstitial was shown.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(latestDialog().isShowing());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(main.getString(R.string.rate_message)));
        assertEquals(75, ((ArcProgress) main.findViewById(R.id.ram_progress)).getProgress());
        assertTrue(logged("AdManagerInterstitialAd shown"));
    }

    @Test
    public void ratePromptShowsOnTheFirstBoostThenAtMostDailyWhileTheCountsAreLow() {
        GcMainActivity main = startMain().get();
        SharedPreferences rater = main.getSharedPreferences("app_rater", 0);
        // Counts the dialogs already shown so far, since startup may have shown some.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The first call shows the prompt; a second call on the same day shows nothing.
        GcMainActivity.rateAppDialog(main);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        GcMainActivity.rateAppDialog(main);
        assertEquals("the same day", dialogs + 1, ShadowDialog.getShownDialogs().size());

        // Moving launch_date_time back 48 hours (2 × 86400000 ms) makes the next call show the
        // prompt again.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        rater.edit().putLong("launch_date_time", twoDaysAgo).commit();
        GcMainActivity.rateAppDialog(main);
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());

        // After a rate and more launches than five, it stops
        latestDialog().findViewById(R.id.txtRate).performClick();
        // After a tap on Rate, a launch count of 6 and an old date still show no prompt.
        // rate_count must then read 2.
        rater.edit().putLong("launch_date_time", twoDaysAgo).putInt("total_launch_count", 6).commit();
        GcMainActivity.rateAppDialog(main);
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        assertEquals(2, rater.getInt("rate_count", 0));
    }

    @Test
    public void menuRatesSharesAndOpensThePrivacyPolicy() {
        GcMainActivity main = startMain().get();
        // The more icon shows mypopupWindow, whose items are clicked through its content view.
        main.findViewById(R.id.imgMore).performClick();
        assertTrue(main.mypopupWindow.isShowing());
        // Rate in the menu opens the rate dialog. Its Rate button opens the market URI for this
        // package and closes the dialog, while Later only closes it.
        main.mypopupWindow.getContentView().findViewById(R.id.txtRate).performClick();
        latestDialog().findViewById(R.id.txtRate).performClick();
        Intent store = nextStartedActivity();
        assertEquals("market://details?id=com.brasalio.bostupgspeed", store.getDataString());
        assertFalse(latestDialog().isShowing());
        main.mypopupWindow.getContentView().findViewById(R.id.txtRate).performClick();
        latestDialog().findViewById(R.id.txtLater).performClick();
        assertFalse(latestDialog().isShowing());
        assertNull(nextStartedActivity());

        // Share sends ACTION_SEND text that ends with the store link for this package.
        main.mypopupWindow.getContentView().findViewById(R.id.txtShare).performClick();
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=com.brasalio.bostupgspeed"));

        // Privacy starts GcPrivacyPolicy, which must show the policy text.
        main.mypopupWindow.getContentView().findViewById(R.id.txtPrivacy).performClick();
        Intent privacy = nextStartedActivity();
        GcPrivacyPolicy policy = Robolectric.buildActivity(GcPrivacyPolicy.class, privacy).setup().get();
        assertTrue(texts(policy.getWindow().getDecorView()).contains(policy.getString(R.string.privacy_policy_text)));
        ((androidx.appcompat.widget.Toolbar) policy.findViewById(R.id.layoutActionBar)).getChildAt(1).performClick();
        // The click on the toolbar's child at index 1 must finish the policy screen.
        assertTrue(policy.isFinishing());
    }
}
