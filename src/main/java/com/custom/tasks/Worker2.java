package com.custom.tasks;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.custom.utilities.Utils;

/** Ten minutes after start: loads the stored remote games, retrying until a config has stored them. */
public class Worker2 extends Worker {

    public Worker2(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("unUsedRemoteGames", "").isEmpty())
            return Result.retry();
        Utils.loadGames(context);
        return Result.success();
    }
}
