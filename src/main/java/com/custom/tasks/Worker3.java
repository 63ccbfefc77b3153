package com.custom.tasks;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.custom.utilities.Utils;
import com.seleuco.mame4droid.R;

/** Every two days once games are loaded or off: tells the user about new games. */
public class Worker3 extends Worker {

    public Worker3(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Utils.showNotification(context.getString(R.string.notification_update_games), context);
        return Result.success();
    }
}
