/*
 * Lists the launchable, user-installed apps not yet saved as games, lets the user search them by
 * name, and adds an app to the game database when its row is swiped right. In onCreate the views
 * are bound, the toolbar and listeners are set up, and GetListFromDb runs. That task creates the
 * adapter on the main thread, then builds and sorts the list in the background, dropping packages
 * already in GcForegroundService.GAME_APP_LIST, and hands the result to the adapter.
 * installedGameList holds the full unfiltered list that filter searches, while
 * GcSelectAppAdapter.gameAppModels holds the rows on screen. A swipe starts AddNewAppToDB, which
 * saves the app and then removes its row.
 */
package com.brasalio.bostupgspeed.gcactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.dotprogressbar.DotProgressBar;
import com.brasalio.bostupgspeed.R;
import com.brasalio.bostupgspeed.gcadapter.GcSelectAppAdapter;
import com.brasalio.bostupgspeed.gcapp.GcApplication;
import com.brasalio.bostupgspeed.gcmodel.GameAppModel;
import com.brasalio.bostupgspeed.gcservice.GcForegroundService;
import com.brasalio.bostupgspeed.gcutils.NativeAdsManagerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GcAddGamesActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Snapshot of the saved games taken from GcForegroundService when loading starts; only used to
     * find installed apps that are already saved.
     */
    List<GameAppModel> dbGameList = new ArrayList<>();
    /**
     * Full candidate list. The background task replaces it, and filter always searches it, so
     * typed text narrows only the displayed rows.
     */
    List<GameAppModel> installedGameList = new ArrayList<>();
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    GcSelectAppAdapter gcSelectAppAdapter;
    Context context;

    public Dialog progress;
    ImageView imgSearch, imgClear;
    EditText txtSearch;
    RelativeLayout layoutSearch, layoutActionBarChild, layoutSwipe;
    TextView txtEmpty;
    DotProgressBar dotProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_add_games);
        // Loads a small native ad into the fl_native_ad container of the layout just set.
        NativeAdsManagerUtils.loadSmallNativeAdvance(this, findViewById(R.id.fl_native_ad),R.string.adx_native);

        // initView must run before toolbarSetup and the listeners below, as they use the views it
        // binds.
        initView();
        toolbarSetup();
        // Asks for dark status bar icons, for use over a light status bar background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Holds the "PREFS" file and editor that AddNewAppToDB writes to for each added app.
        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClick();
                txtSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtSearch, 0);
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is filtered too, so clearing the search shows every row again.
                if (editable != null) {
                    filter(editable.toString());
                }
            }
        });

        // With a single line, the Enter key raises an editor action instead of inserting a
        // newline.
        txtSearch.setSingleLine();


        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    txtSearch.clearFocus();
                }
                // Returning false leaves the action unconsumed, so the TextView's own default
                // handling still runs after the focus is cleared.
                return false;
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged with an empty string, which restores
                // the full list.
                txtSearch.setText("");
            }
        });

        new GetListFromDb().execute();


    }

    /**
     * Swaps the toolbar content for the search bar and hides the search icon; onBackPressed
     * reverses each of these steps.
     */
    private void onSearchClick() {
        layoutActionBarChild.setVisibility(View.GONE);
        layoutSearch.setVisibility(View.VISIBLE);
        imgSearch.setVisibility(View.GONE);
    }

    private void initView() {
        recyclerView = findViewById(R.id.rcvAllApps);
        toolbar = findViewById(R.id.layoutActionBar);
        imgSearch = findViewById(R.id.imgSearch);
        layoutSearch = findViewById(R.id.layoutSearch);
        txtSearch = findViewById(R.id.txtSearch);
        layoutActionBarChild = findViewById(R.id.layoutActionBarChild);
        txtEmpty = findViewById(R.id.txtEmpty);
        layoutSwipe = findViewById(R.id.layoutSwipe);
        imgClear = findViewById(R.id.imgCLear);
        // simpleCallback is a field initializer, so it already exists here, before onCreate's body
        // runs.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }


    /**
     * Matches without regard to case. For example, "cr" matches "Candy Crush" because "candy
     * crush" contains "cr". Every name contains "", so empty text yields the full list.
     */
    void filter(String text) {
        ArrayList<GameAppModel> temp = new ArrayList();
        for (GameAppModel d : installedGameList) {
            if (d.getAppName().toLowerCase().contains(text.toLowerCase())) {
                temp.add(d);
            }
        }

        // The empty message appears only when typed text matches nothing. Empty text with an empty
        // list keeps the list area visible.
        if (temp.size() == 0 && text.length() > 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            layoutSwipe.setVisibility(View.GONE);
        } else {
            txtEmpty.setVisibility(View.GONE);
            layoutSwipe.setVisibility(View.VISIBLE);
        }

        // When nothing matches, the adapter keeps its previous rows, hidden behind the empty
        // message.
        if (temp.size() > 0) {
            gcSelectAppAdapter.updateList(temp);
        }
    }

    private void toolbarSetup() {
        setSupportActionBar(toolbar);
        // The back arrow here and in onOptionsItemSelected both route to onBackPressed, so it
        // closes an open search before leaving the screen.
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks for null and for a showing dialog, so onPostExecute and onDestroy can both call it
     * whether or not a dialog exists.
     */
    private void dismissProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }


    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
     * thread between them.
     */
    private class GetListFromDb extends AsyncTask {
        List<GameAppModel> tempInstalledGames = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            // The adapter is built on the list as it stands before loading. onPostExecute later
            // passes in the list that doInBackground built.
            recyclerView.setLayoutManager(new LinearLayoutManager(GcAddGamesActivity.this));
            recyclerView.setNestedScrollingEnabled(false);
            gcSelectAppAdapter = new GcSelectAppAdapter(GcAddGamesActivity.this, installedGameList, simpleCallback);
            recyclerView.setAdapter(gcSelectAppAdapter);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            dbGameList = GcForegroundService.GAME_APP_LIST;
            tempInstalledGames = getInstalledAppList();
            // With no saved games, or a null list, every installed candidate is kept.
            if (dbGameList != null && dbGameList.size() > 0) {
                checkGameIsInDB(dbGameList, tempInstalledGames);
            } else {
                installedGameList = tempInstalledGames;
            }

            // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
            // For example, "Zoom" comes before "angry birds" because 'Z' (90) is less than 'a'
            // (97).
            Collections.sort(installedGameList, new Comparator<GameAppModel>() {
                @Override
                public int compare(GameAppModel gameAppModel, GameAppModel t1) {
                    return gameAppModel.getAppName().compareTo(t1.getAppName());
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            gcSelectAppAdapter.updateList(installedGameList);
            dismissProgress();
        }
    }

    /**
     * Keeps an app only if it has a launch intent, is neither a system app nor an updated system
     * app, and is not this app itself. Each kept app becomes a model with its label as name and
     * its package.
     */
    private ArrayList<GameAppModel> getInstalledAppList() {
        ArrayList<GameAppModel> tempinstalledAppModels = new ArrayList<>();
        final PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> installedAppinfo = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (int i = 0; i < installedAppinfo.size(); i++) {
            GameAppModel installedAppModel = new GameAppModel();
            ApplicationInfo ai = installedAppinfo.get(i);
            String packageName = ai.packageName;
            if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                if ((ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        if ((!ai.packageName.equalsIgnoreCase(getPackageName()))) {
                            installedAppModel.setId(System.currentTimeMillis());
                            installedAppModel.setAppName(packageManager.getApplicationLabel(ai).toString());
                            installedAppModel.setAppPackage(ai.packageName);
                            if (!installedAppModel.isGameAlreadyAdded()) {
                                tempinstalledAppModels.add(installedAppModel);
                            }
                        }
                    }
                }
            }

        }

        return tempinstalledAppModels;
    }

    /**
     * Compares packages without regard to case. An installed entry whose package is already saved
     * is marked added and selected, then removed, so only unsaved apps remain. The trimmed list
     * becomes the activity's installedGameList.
     */
    private void checkGameIsInDB(List<GameAppModel> dbGameList, List<GameAppModel> installedGameList) {
        for (int i = 0; i < dbGameList.size(); i++) {
            GameAppModel model = dbGameList.get(i);
            for (int j = 0; j < installedGameList.size(); j++) {
                GameAppModel model1 = installedGameList.get(j);
                if (model.getAppPackage().equalsIgnoreCase(model1.getAppPackage())) {
                    model1.setGameAlreadyAdded(true);
                    model1.setSelected(true);
                    installedGameList.remove(model1);
                }
            }
        }

        GcAddGamesActivity.this.installedGameList = installedGameList;
    }


    /**
     * No drag directions and right swipe only. Rows cannot be reordered, and only a right swipe
     * reaches onSwiped.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Reads the model from the adapter's static list of displayed rows, so the position
            // refers to the filtered view, not to installedGameList.
            GameAppModel model = GcSelectAppAdapter.gameAppModels.get(viewHolder.getAdapterPosition());
            model.setSelected(true);
            Log.d("imgSwipe", "yus");
            Log.d("appNameAdded", model.getAppName());
            new AddNewAppToDB(model, viewHolder).execute();
        }
    };

    /**
     * One task per swipe. It holds the swiped model so the row can be found again once the
     * database work is done.
     */
    private class AddNewAppToDB extends AsyncTask {
        GameAppModel gameAppModel;
        RecyclerView.ViewHolder viewHolder;
        private int newAppCount = 0;

        public AddNewAppToDB(GameAppModel gameAppModel, RecyclerView.ViewHolder viewHolder) {
            this.gameAppModel = gameAppModel;
            this.viewHolder = viewHolder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {


            // Only a selected model not already marked as added is written. onSwiped sets selected
            // just before this task starts.
            if (gameAppModel.isSelected() && !gameAppModel.isGameAlreadyAdded()) {
                // Records the app under its display name in the "PREFS" file. apply() writes
                // asynchronously.
                editor.putString(gameAppModel.getAppName(), "yes");
                editor.apply();
                GcApplication.getInstance().getDatabase().getGameAppModelDao().insert(gameAppModel);
                // Notifies GcMainActivity through its static callback after the insert, still on
                // the worker thread.
                GcMainActivity.gcCallback.Callback(null);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            setResult(Activity.RESULT_OK);
            // The row is removed on the main thread and found by its model, as another swipe may
            // have shifted the holder's position meanwhile. While search text is present, the model
            // is also removed from installedGameList. filter always searches that full list, so
            // the model will not come back in later searches.
            int position = GcSelectAppAdapter.gameAppModels.indexOf(gameAppModel);
            if (txtSearch.getText().toString().length() > 0) {
                installedGameList.remove(gameAppModel);
            }
            GcSelectAppAdapter.gameAppModels.remove(position);
            gcSelectAppAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    protected void onDestroy() {
        // A screen closed or rotated while the apps still load takes its progress dialog along.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        setResult(Activity.RESULT_CANCELED);
        // While the search bar is open, back only closes the search: it restores the toolbar,
        // clears the text and hides the keyboard. Otherwise the activity finishes as usual.
        if (layoutSearch.getVisibility() == View.VISIBLE) {

            layoutActionBarChild.setVisibility(View.VISIBLE);
            layoutSearch.setVisibility(View.GONE);
            imgSearch.setVisibility(View.VISIBLE);

            txtSearch.setText("");

            closeKeyboard(txtSearch);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the keyboard using the field's window token. Making the field unfocusable drops its
     * focus, and setFocusableInTouchMode(true) then lets a later tap focus it again.
     */
    public void closeKeyboard(TextView editText) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(true);
        editText.clearFocus();
    }

    private void showProgress() {
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.gc_progress_dialog, null);
        dotProgressBar = dialogView.findViewById(R.id.dotBar);
        // The dot animation starts on the inflated view before the dialog is shown.
        dotProgressBar.startAnimation();

        // create progress dialog
        progress = new Dialog(this);
        // A transparent window background leaves only the dots of the inflated layout visible.
        progress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog cannot be cancelled by the user, so it stays up until loading finishes or the
        // screen is destroyed, and dismissProgress dismisses it.
        progress.setCancelable(false);
        progress.setContentView(dialogView);
        progress.show();
    }

    public void facebookShowBannerAds(Activity activity) {
    }
}
