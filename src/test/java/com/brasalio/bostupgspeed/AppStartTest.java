/*
 * Robolectric tests of what application start-up launches. Robolectric runs the application's
 * onCreate before each test, so the first assertions see the default start. The test then stores
 * features as on and calls onCreate again. A second test repeats this with a shadow that makes
 * every plain service start throw.
 */
package com.brasalio.bostupgspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.brasalio.bostupgspeed.gcservice.GcCrossHairService;
import com.brasalio.bostupgspeed.gcservice.GcFloatingViewService;
import com.brasalio.bostupgspeed.gcservice.GcForegroundService;
import com.brasalio.bostupgspeed.gcservice.GcMainService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 1: what GcApplication.onCreate starts. */
public class AppStartTest extends AppTestBase {

    /**
     * Drains Robolectric's queue of started-service intents, so each call returns only the starts
     * since the previous call.
     */
    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void startOpensTheDatabaseAndRestoresTheFeaturesThatWereOn() {
        // By default only GcMainService starts, the games table is empty and no overlay exists.
        assertEquals(Collections.singletonList(GcMainService.class.getName()), startedServices());
        assertEquals(Collections.emptyList(), storedPackages());
        assertTrue(overlays().isEmpty());

        prefs().turnOnFPS();
        prefs().turnOnCrosshair();
        prefs().turnOnWidget();
        prefs().setAutoBoost(true);
        // A second onCreate starts GcMainService again, which is why it heads the expected list,
        // followed by the three feature services in order.
        app.onCreate();
        assertEquals(Arrays.asList(GcMainService.class.getName(), GcCrossHairService.class.getName(),
                GcFloatingViewService.class.getName(), GcForegroundService.class.getName()), startedServices());
        // No FPS service appears in the list; the meter's Takt view is expected as the first
        // overlay window.
        assertNotNull(overlays().get(0).findViewById(jp.wasabeef.takt.R.id.takt_fps));
    }

    /** Android 8 and later: a process created in the background may not start a plain service. */
    @Implements(className = "android.app.ContextImpl")
    public static class BackgroundContext extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // Every plain startService throws, matching the Android 8.0 rule for a process started
            // in the background.
            throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
        }
    }

    @Test
    @Config(shadows = BackgroundContext.class)
    public void startInTheBackgroundStillRestoresTheFpsMeter() {
        // The crosshair start would throw under this shadow; the test expects onCreate not to fail
        // and the FPS overlay still to appear.
        prefs().turnOnFPS();
        prefs().turnOnCrosshair();
        app.onCreate();
        assertNotNull(overlays().get(0).findViewById(jp.wasabeef.takt.R.id.takt_fps));
    }
}
