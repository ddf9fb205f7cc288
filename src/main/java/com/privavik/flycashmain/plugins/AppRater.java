/*
 * Keeps a launch count in the private "apprater" preferences and, once it reaches three, shows a
 * rate dialog on every launch until the user picks Rate or Never, while Later starts the count
 * again from zero. app_launched must run first, since it sets the shared editor that the dialog's
 * buttons and erase write through.
 */
package com.privavik.flycashmain.plugins;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Counts the app's launches and, after a few, asks the user to rate the app on its store page.
 */
public class AppRater {
    private static final String SP_NAME = "apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    /**
     * Set on each app_launched call and used later by the button handlers and erase; it is null
     * until the first call, and erase then does nothing.
     */
    private static SharedPreferences.Editor editor;

    public static void app_launched(Context context, String appName, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Once Rate or Never was chosen, the count stops growing and no dialog appears.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        // A missing count reads as 0, so the first launch stores 1 and the third stores 3, which
        // meets the threshold.
        int launchCount = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        editor.putInt(LAUNCH_COUNT, launchCount);
        editor.commit();
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(context, appName, packageName);
        }
    }

    public static void erase() {
        if (editor != null) {
            editor.clear().commit();
        }
    }

    private static void showRateDialog(final Context context, String appName, final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rate " + appName);
        builder.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean(DONT_SHOW_AGAIN, true).commit();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            }
        });
        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resetting to 0 means three more launches before the dialog comes back.
                editor.putInt(LAUNCH_COUNT, 0).commit();
            }
        });
        builder.setNegativeButton("Never", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean(DONT_SHOW_AGAIN, true).commit();
            }
        });
        builder.create().show();
    }
}
