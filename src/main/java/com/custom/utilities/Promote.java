/*
 * Shows redirect prompts driven by stored config flags. setupSafeMode offers app_to_promote when
 * removed is set. setupPromoteMode first requests that app's Play Store page and offers it only on
 * a success status. Both go through showRedirectDialog, whose Open button hands the package to
 * Utils.redirectTo. setupRateAndShare only forwards to Utils.onExit with true.
 */
package com.custom.utilities;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.custom.service.RetrofitItemAction;
import com.custom.service.store.AppApi;

import retrofit2.Response;

public class Promote {

    /** The config marked this app removed: send the user on to app_to_promote. */
    public static void setupSafeMode(Activity activity, Boolean isRunning) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean("removed", false))
            showRedirectDialog(activity, isRunning, prefs.getString("app_to_promote", ""),
                    "This app is no longer available. Please get our new app.");
    }

    /** promote is on and the store has app_to_promote: offer it to the user. */
    public static void setupPromoteMode(Activity activity, Boolean isRunning) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!prefs.getBoolean("promote", false)) return;
        String app = prefs.getString("app_to_promote", "");
        // The check is asynchronous: isRunning is the value captured at setup, while isFinishing
        // is read only when the answer arrives.
        AppApi.getInstance().checkIfAppIsAvailable("https://play.google.com/store/apps/details?id=" + app,
                new RetrofitItemAction<Response<Void>>() {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        super.onSuccess(response);
                        // Only a 2xx status leads to the dialog.
                        if (response.isSuccessful())
                            showRedirectDialog(activity, isRunning, app, "Try our new app!");
                    }
                });
    }

    public static void setupRateAndShare(Activity activity) {
        Utils.onExit(activity, true);
    }

    private static void showRedirectDialog(Activity activity, Boolean isRunning, String app, String message) {
        // Showing a dialog for an activity that is finishing or not running is skipped, because
        // its window may already be gone.
        if (!isRunning || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Open", (dialog, which) -> Utils.redirectTo(activity, app))
                .show();
    }
}
