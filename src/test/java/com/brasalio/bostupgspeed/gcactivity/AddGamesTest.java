/*
 * Tests for the add-games screen and for removing a game from the main grid. The add screen is
 * opened from the main screen's + button and lists installed apps that are not yet in the table,
 * sorted by name. Swiping a row right stores it as a game, updates the main grid and sets
 * RESULT_OK. Search filters the list by name, ignoring case. The tests reach the package-visible
 * members progress and simpleCallback, so they sit in the activity's package.
 */
package com.brasalio.bostupgspeed.gcactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brasalio.bostupgspeed.AppTestBase;
import com.brasalio.bostupgspeed.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 4, 5 and 6: add games (swipe), search them, remove a game from the main grid. */
public class AddGamesTest extends AppTestBase {
    /**
     * Kept across the test so the main grid can be checked after the add screen changes the table.
     */
    private ActivityController<GcMainActivity> main;

    /** The main screen with Chess in its table, then its + button. */
    private GcAddGamesActivity openAddGames() {
        // Only Chess is installed with true as its third argument, so the table holds Chess alone
        // and the other three apps fill the add list.
        installApp("com.example.chess", "Chess", true);
        installApp("com.example.zebra", "zebra", false);
        installApp("com.example.notes", "Notes", false);
        installApp("com.example.maps", "Maps", false);
        main = startMain();
        main.get().findViewById(R.id.imgAdd).performClick();
        // The intent main started for a result is reused, so the add screen is built exactly as
        // main asked for it.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        GcAddGamesActivity addGames = Robolectric.buildActivity(GcAddGamesActivity.class, intent).setup().get();
        // idle() lets loading finish; the progress dialog must be hidden by then.
        idle();
        return addGames;
    }

    private static RecyclerView list(GcAddGamesActivity addGames) {
        return addGames.findViewById(R.id.rcvAllApps);
    }

    @Test
    public void swipingAnAppRightAddsItAsAGame() {
        GcAddGamesActivity addGames = openAddGames();
        // The progress dialog holds the dotBar view but is no longer showing once loading is done.
        assertNotNull(addGames.progress.findViewById(R.id.dotBar));
        assertFalse(addGames.progress.isShowing());
        // By name, as String.compareTo orders them; Chess is in the table already
        assertEquals(Arrays.asList("Maps", "Notes", "zebra"), names(list(addGames)));
        assertTrue(texts(addGames.findViewById(R.id.fl_native_ad)).contains("Test ad: /6499/example/native"));

        // onSwiped is called directly on the row's holder, skipping the gesture itself.
        RecyclerView.ViewHolder notes = list(addGames).getChildViewHolder(row(list(addGames), "Notes"));
        addGames.simpleCallback.onSwiped(notes, ItemTouchHelper.RIGHT);
        idle();
        // Notes is appended to the table after Chess, its PREFS entry under its name becomes
        // "yes", the main grid gains it at once, and the result is RESULT_OK.
        assertEquals(Arrays.asList("com.example.chess", "com.example.notes"), storedPackages());
        assertEquals("yes", addGames.getSharedPreferences("PREFS", 0).getString("Notes", null));
        assertTrue(names(main.get().findViewById(R.id.rcvApps)).contains("Notes"));
        assertEquals(Arrays.asList("Maps", "zebra"), names(list(addGames)));
        assertEquals(Activity.RESULT_OK, shadowOf(addGames).getResultCode());
        // Two swipes in quick succession, before the first row's removal reaches the list
        RecyclerView.ViewHolder maps = list(addGames).getChildViewHolder(row(list(addGames), "Maps"));
        RecyclerView.ViewHolder zebra = list(addGames).getChildViewHolder(row(list(addGames), "zebra"));
        // Both swipes are sent before any idle, yet both rows must end up removed, leaving the
        // list empty.
        addGames.simpleCallback.onSwiped(maps, ItemTouchHelper.RIGHT);
        addGames.simpleCallback.onSwiped(zebra, ItemTouchHelper.RIGHT);
        idle();
        assertEquals(Collections.emptyList(), names(list(addGames)));
        // When main receives RESULT_OK it reloads its grid. The grid lists games newest first:
        // zebra, Maps, Notes, then Chess, the reverse of the order they were stored.
        shadowOf(main.get()).receiveResult(new Intent(main.get(), GcAddGamesActivity.class), Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList("zebra", "Maps", "Notes", "Chess"), names(main.get().findViewById(R.id.rcvApps)));
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndBackClosesItFirst() {
        GcAddGamesActivity addGames = openAddGames();
        // The search icon shows layoutSearch.
        addGames.findViewById(R.id.imgSearch).performClick();
        assertEquals(View.VISIBLE, addGames.findViewById(R.id.layoutSearch).getVisibility());
        EditText search = addGames.findViewById(R.id.txtSearch);
        // "ZEB" matches "zebra" regardless of case.
        search.setText("ZEB");
        idle();
        assertEquals(Collections.singletonList("zebra"), names(list(addGames)));
        // With no match, txtEmpty shows and the swipe hint layoutSwipe hides.
        search.setText("xyz");
        assertEquals(View.VISIBLE, addGames.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(View.GONE, addGames.findViewById(R.id.layoutSwipe).getVisibility());
        // The clear button empties the field, which brings back the full list and hides txtEmpty.
        addGames.findViewById(R.id.imgCLear).performClick();
        assertEquals("", search.getText().toString());
        idle();
        assertEquals(View.GONE, addGames.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(Arrays.asList("Maps", "Notes", "zebra"), names(list(addGames)));

        // The first back press only closes the search bar; the second finishes the activity.
        addGames.onBackPressed();
        assertEquals(View.GONE, addGames.findViewById(R.id.layoutSearch).getVisibility());
        assertFalse(addGames.isFinishing());
        addGames.onBackPressed();
        assertTrue(addGames.isFinishing());
    }

    @Test
    public void removingAGameAsksFirstAndYesDeletesIt() {
        installApp("com.example.chess", "Chess", true);
        installApp("com.example.racer", "Racer", true);
        GcMainActivity activity = startMain().get();
        // Sets the Chess flag to "yes" so the test can see it change to "no" on removal.
        SharedPreferences flags = activity.getSharedPreferences("PREFS", 0);
        flags.edit().putString("Chess", "yes").commit();
        RecyclerView grid = activity.findViewById(R.id.rcvApps);

        row(grid, "Chess").findViewById(R.id.imgDel).performClick();
        // Answering no keeps both games in the table.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        idle();
        assertEquals(Arrays.asList("com.example.chess", "com.example.racer"), storedPackages());

        row(grid, "Chess").findViewById(R.id.imgDel).performClick();
        // Answering yes removes Chess from the table and the grid and sets its flag to "no".
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        idle();
        assertEquals(Collections.singletonList("com.example.racer"), storedPackages());
        assertEquals(Collections.singletonList("Racer"), names(grid));
        assertEquals("no", flags.getString("Chess", null));
    }
}
