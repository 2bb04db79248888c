/*
 * Runs the boost behind a progress screen: onCreate reads the extras, starts the dot animation and
 * hands the work to BoostTask. The task kills background processes on a worker thread, then its
 * onPostExecute, back on the main thread, uses the gamePackage field that onCreate stored to pick
 * what follows before closing the screen.
 */
package com.brasalio.bostupgspeed.gcactivity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brasalio.bostupgspeed.R;
import com.brasalio.bostupgspeed.gcutils.GcPrefManager;
import com.example.dotprogressbar.DotProgressBar;

/**
 * Frees memory by killing the background processes of the other launchable user apps. Then, with
 * BOOST_AND_LAUNCH_PACKAGE, it pauses auto boost (when on) for that game and launches it; with
 * BOOST_AND_SET_RESULT, it returns RESULT_OK. Started with neither (the floating button), it only
 * boosts. It always finishes.
 */
public class GcAutoBoostActivity extends AppCompatActivity {
    /**
     * Null when the launch extra is absent. It keeps the game out of the kill loop and selects the
     * launch branch in onPostExecute.
     */
    String gamePackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_auto_boost);
        gamePackage = getIntent().getStringExtra("BOOST_AND_LAUNCH_PACKAGE");
        String name = getIntent().getStringExtra("name");
        // Without a name the layout's own boosting text stays.
        if (name != null) {
            ((TextView) findViewById(R.id.txtBoosting)).setText(getString(R.string.boosting_name, name));
        }
        ((DotProgressBar) findViewById(R.id.dotBar)).startAnimation();
        // BoostTask is an inner class, so it reads gamePackage and calls finish() and
        // startActivity() on this activity.
        new BoostTask().execute();
    }

    private class BoostTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            PackageManager packageManager = getPackageManager();
            for (ApplicationInfo p : packageManager.getInstalledApplications(0)) {
                // An app is killed only if it has a launcher entry, is not a system app, and is
                // neither this app nor the game about to launch. An app with no launcher activity
                // is skipped, and so is a system app that has one.
                if (packageManager.getLaunchIntentForPackage(p.packageName) != null
                        && (p.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        && !p.packageName.equals(getPackageName()) && !p.packageName.equals(gamePackage)) {
                    activityManager.killBackgroundProcesses(p.packageName);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The launch extra takes precedence: if both extras are present, the game is launched
            // and no result is set.
            if (gamePackage != null) {
                GcPrefManager prefManager = GcPrefManager.getInstance(getApplication());
                if (prefManager.isAutoBoost()) {
                    prefManager.pauseAutoBoost(gamePackage);
                }
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(gamePackage);
                // A package that has no launch intent, for example one uninstalled meanwhile, is
                // not started; the screen still closes.
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
            } else if (getIntent().getBooleanExtra("BOOST_AND_SET_RESULT", false)) {
                setResult(RESULT_OK);
            }
            // Reached on every branch, including a plain boost with neither extra.
            finish();
        }
    }
}
