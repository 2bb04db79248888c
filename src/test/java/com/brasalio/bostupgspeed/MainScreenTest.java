/*
 * Tests for the main screen's game table. The first start must scan the installed apps and store
 * only the launchable, non-system games. Later starts read the stored table, and an empty table
 * shows layoutEmpty. Resuming after a new install must rebuild the table. The grid's texts and the
 * RAM arc are read from the views.
 */
package com.brasalio.bostupgspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brasalio.bostupgspeed.gcactivity.GcMainActivity;
import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 2 and 3: the main screen's game table, grid and RAM arc, and the rescan on resume. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void firstLaunchFillsTheTableWithTheLaunchableUserGames() {
        installApp("com.example.chess", "Chess", true);
        installApp("com.example.racer", "Racer", true);
        installApp("com.example.notes", "Notes", false);
        // Apps flagged FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP, Notes (whose third argument is
        // false) and hiddengame (whose last argument is false) must all stay out of the table.
        installApp("com.example.systemgame", "System Game", true, ApplicationInfo.FLAG_SYSTEM, true);
        installApp("com.example.updatedgame", "Updated Game", true, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, true);
        installApp("com.example.hiddengame", "Hidden Game", true, 0, false);
        GcMainActivity activity = startMain().get();
        // Only chess and racer are stored, in this order.
        assertEquals(Arrays.asList("com.example.chess", "com.example.racer"), storedPackages());
        assertTrue(texts(activity.findViewById(R.id.rcvApps)).containsAll(Arrays.asList("Chess", "Racer")));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutEmpty).getVisibility());
        // 1500 MiB free of 4000 MiB: 37% free, so 63% in use
        assertEquals(63, ((ArcProgress) activity.findViewById(R.id.ram_progress)).getProgress());
    }

    @Test
    public void laterLaunchesLoadTheTableAndAnEmptyTableShowsLayoutEmpty() {
        // A first start with nothing installed stores nothing, so layoutEmpty is visible.
        GcMainActivity first = startMain().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.layoutEmpty).getVisibility());
        // storeGame writes a row straight into the table without installing the app. The next
        // start must show it, which proves the screen reads the table rather than scanning again.
        storeGame("com.example.chess", "Chess");
        GcMainActivity later = startMain().get();
        // Only the first text of the grid is compared, because a row may carry other texts after
        // the name.
        assertEquals(Collections.singletonList("Chess"), texts(later.findViewById(R.id.rcvApps)).subList(0, 1));
        assertEquals(View.GONE, later.findViewById(R.id.layoutEmpty).getVisibility());
    }

    @Test
    public void resumeRebuildsTheTableWhenTheCountOfUserAppsChanged() {
        installApp("com.example.chess", "Chess", true);
        ActivityController<GcMainActivity> controller = startMain();
        installApp("com.example.racer", "Racer", true);
        // Pausing and resuming after racer is installed changes the count of user apps, which
        // triggers a rescan. idle() lets the posted work finish before the table is read.
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("com.example.chess", "com.example.racer"), storedPackages());
        RecyclerView grid = controller.get().findViewById(R.id.rcvApps);
        assertTrue(texts(grid).contains("Racer"));
    }
}
