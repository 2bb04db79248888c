package com.brasalio.bostupgspeed.gcutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Window;

/**
 * The rate prompt. Its "app_rater" preferences hold what GcMainActivity.rateAppDialog reads; the
 * counters start from the same default of 1 that it reads for a missing key.
 */
public class GcAppRater {
    private static final String PREFS = "app_rater";

    /**
     * Counts this launch, stores its time (and the first launch's, once), then shows the prompt.
     * A neverId of 0 means the layout has no "never" button.
     */
    public static void app_launched(Context context, int layoutId, int neverId, int laterId, int rateId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        long now = System.currentTimeMillis();
        count(prefs, "total_launch_count");
        if (prefs.getLong("first_launch_date_time", 0) == 0) {
            prefs.edit().putLong("first_launch_date_time", now).apply();
        }
        prefs.edit().putLong("launch_date_time", now).apply();
        showRateDialog(context, layoutId, neverId, laterId, rateId);
    }

    /** Shows the prompt at once, whatever the counters say. */
    public static void showRateDialogExclusive(Activity activity, int layoutId, int laterId, int rateId) {
        showRateDialog(activity, layoutId, 0, laterId, rateId);
    }

    private static void showRateDialog(Context context, int layoutId, int neverId, int laterId, int rateId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.findViewById(rateId).setOnClickListener(view -> {
            count(prefs, "rate_count");
            dialog.dismiss();
            openStorePage(context);
        });
        dialog.findViewById(laterId).setOnClickListener(view -> dialog.dismiss());
        if (neverId != 0) {
            dialog.findViewById(neverId).setOnClickListener(view -> {
                count(prefs, "never_count");
                dialog.dismiss();
            });
        }
        dialog.show();
    }

    private static void count(SharedPreferences prefs, String key) {
        prefs.edit().putInt(key, prefs.getInt(key, 1) + 1).apply();
    }

    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
