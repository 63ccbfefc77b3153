/*
 * Background WorkManager task that calls Utils.loadGames with the application context. It always
 * reports success, so it never retries and, unlike Worker2, does not wait for unUsedRemoteGames to
 * be stored.
 */
package com.custom.tasks;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.custom.utilities.Utils;

/** A day after start: loads the stored remote games. */
public class Worker1 extends Worker {

    public Worker1(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Utils.loadGames(getApplicationContext());
        return Result.success();
    }
}
