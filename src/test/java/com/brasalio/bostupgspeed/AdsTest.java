package com.brasalio.bostupgspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasalio.bostupgspeed.gcactivity.GcMainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Job 16 on the main screen: the native ad, the interstitial and the app-open ad. */
public class AdsTest extends AppTestBase {

    @Test
    public void mainScreenShowsTheNativeAdTheInterstitialAndTheAppOpenAd() {
        ActivityController<GcMainActivity> controller = startMain();
        GcMainActivity activity = controller.get();
        assertEquals(Arrays.asList("Ad", "Test ad: /6499/example/native"), texts(activity.findViewById(R.id.fl_native_ad)));

        ShadowLog.clear();
        activity.findViewById(R.id.imgSetting).performClick();
        idle();
        assertTrue(logged("AdManagerInterstitialAd shown: /6499/example/interstitial"));

        controller.pause().stop();
        ShadowLog.clear();
        controller.restart().resume();
        idle();
        assertTrue(logged("AppOpenAd shown: /6499/example/app-open"));

        // A rotation stops and destroys the screen for a configuration change and starts a new one,
        // as Android does (Robolectric's recreate() needs frames, which these tests pause)
        ShadowLog.clear();
        ReflectionHelpers.setField(activity, "mChangingConfigurations", true);
        controller.pause().stop().destroy();
        startMain();
        assertFalse(logged("AppOpenAd shown"));
    }
}
