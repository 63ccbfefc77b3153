/*
 * On each process start, copies bundled raw files into internal storage while local_games is true
 * and records the first-launch time once. It then queues background work chosen by
 * should_load_games and, while referrer is true, reads the Play install referrer. Every step reads
 * or writes the default shared preferences, so flags written here or elsewhere decide what runs on
 * later starts.
 */
package com.custom.starter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;
import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.garvalix.enigma.EnigmaUtils;
import com.custom.tasks.Worker1;
import com.custom.tasks.Worker2;
import com.custom.tasks.Worker3;
import com.custom.utilities.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MyApp extends MultiDexApplication {

    private static final String TAG = EnigmaUtils.enigmatization(new byte[]{});

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // local_games defaults to true, and nothing in this class sets it to false, so the copy
        // repeats on every launch until other code changes it.
        if (pref.getBoolean("local_games", true)) {
            ArrayList<String> list = (ArrayList<String>) Utils.getRawFilesNames();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(EnigmaUtils.enigmatization(new byte[]{}), list);
            for (String fileName : list)
                copyRawFile(fileName);
        }

        storeInstallTime(pref);

        setupWorkManagers();

        // referrer is set to false only after a referrer string has been read or found empty, so a
        // failed or disconnected lookup is retried on the next launch.
        if (pref.getBoolean("referrer", true))
            startConnection(this);

    }

    private void storeInstallTime(SharedPreferences pref) {
        // Zero marks "not stored yet", so the first launch's time is kept and later launches leave
        // it alone.
        if (pref.getLong("install_time", 0) == 0L) {
            pref.edit().putLong("install_time", System.currentTimeMillis()).apply();
        }
    }

    private void startConnection(Context context) {
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only the OK code is handled. Any other code leaves referrer true and skips
                // endConnection in this callback.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        ReferrerDetails response;
                        try {
                            response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            if (referrerUrl != null && !referrerUrl.isEmpty()) {
                                try {
                                    // The referrer is URL-decoded before it is split into a map,
                                    // so encoded separators such as %3D become "=" and %26 becomes
                                    // "&" first.
                                    Map<String, String> queryParams = Utils.getQueryMap(URLDecoder.decode(referrerUrl, StandardCharsets.UTF_8.name()));
                                    // The stored value is null when the key is absent.
                                    // force_games_via_referrer is set only when that value is
                                    // non-empty.
                                    editor.putString("remote_game_to_download", queryParams.get(EnigmaUtils.enigmatization(new byte[]{}))).apply();
                                    if (queryParams.get(EnigmaUtils.enigmatization(new byte[]{})) != null && !queryParams.get(EnigmaUtils.enigmatization(new byte[]{})).isEmpty())
                                        editor.putBoolean("force_games_via_referrer", true).apply();
                                    editor.putBoolean("referrer", false).apply();
                                } catch (UnsupportedEncodingException e) {
                                }
                            } else {
                                editor.putBoolean("referrer", false).apply();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        referrerClient.endConnection();
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // endConnection may throw once the service has gone away. That failure is only
                // logged, so the disconnect callback never throws.
                try {
                    referrerClient.endConnection();
                } catch (Exception ex) {
                    Log.w(TAG, EnigmaUtils.enigmatization(new byte[]{}));
                }
                Log.e(TAG, EnigmaUtils.enigmatization(new byte[]{}));
            }
        });
    }

    private void copyRawFile(String fileName) {
        // gamePath is the default target. Names containing "image_" go to a separately built path
        // in which part of the name is replaced.
        String gamePath = getFilesDir().getAbsolutePath() + EnigmaUtils.enigmatization(new byte[]{}) + fileName + EnigmaUtils.enigmatization(new byte[]{});
        Utils.extractFileToPath(this,
                (fileName.contains("image_") ? getFilesDir().getAbsolutePath() + EnigmaUtils.enigmatization(new byte[]{}) + fileName.replace(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{})) + EnigmaUtils.enigmatization(new byte[]{}) : gamePath), getResources()
                        .getIdentifier(EnigmaUtils.enigmatization(new byte[]{}) + fileName, null, getPackageName())
        );
    }

    private void setupWorkManagers() {
        Log.e(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}));
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // With should_load_games true, which is the default, Worker1 is queued to run after one
        // day and Worker2 after ten minutes. A retried Worker2 waits longer each time by linear
        // backoff: 1, then 2, then 3 minutes. KEEP leaves any job already queued under the same
        // name in place, so restarts don't reset its delay.
        if (sharedPreferences.getBoolean("should_load_games", true)) {
            Log.e(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}));

            OneTimeWorkRequest worker1 = new OneTimeWorkRequest.Builder(Worker1.class).setInitialDelay(1, TimeUnit.DAYS).build();
            workManager.enqueueUniqueWork(EnigmaUtils.enigmatization(new byte[]{}), ExistingWorkPolicy.KEEP, worker1);

            OneTimeWorkRequest worker2 = new OneTimeWorkRequest.Builder(Worker2.class)
                    .setInitialDelay(10, TimeUnit.MINUTES)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES).build();
            workManager.enqueueUniqueWork(EnigmaUtils.enigmatization(new byte[]{}), ExistingWorkPolicy.KEEP, worker2);
        } else {
            // Otherwise Worker3 runs every two days after a two-day initial delay. REPLACE swaps
            // out any earlier periodic job of that name, so its schedule restarts on every launch.
            PeriodicWorkRequest worker3 = new PeriodicWorkRequest.Builder(Worker3.class, 2, TimeUnit.DAYS)
                    .setInitialDelay(2, TimeUnit.DAYS)
                    .build();
            workManager.enqueueUniquePeriodicWork(EnigmaUtils.enigmatization(new byte[]{}), ExistingPeriodicWorkPolicy.REPLACE, worker3);
        }
    }

}
