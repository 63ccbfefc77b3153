/*
 * Robolectric tests of what the app's startup schedules through WorkManager and of how three
 * workers end when they run. run() enqueues one request for a worker, waits until WorkManager has
 * accepted it and idles the main looper. work() looks up every WorkInfo tagged with a worker's
 * class name, the tag OneTimeWorkRequest.from gives. The tests read and write the app's default
 * SharedPreferences, whose flags decide what startup schedules.
 */
package com.custom.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private void run(Class<? extends androidx.work.ListenableWorker> worker) throws Exception {
        // getResult().get() blocks until the enqueue is accepted, not until the work has finished.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(worker)).getResult().get();
        shadowOf(Looper.getMainLooper()).idle(); // WorkManager starts work on the main thread
    }

    private List<WorkInfo> work(Class<?> worker) throws Exception {
        return WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get();
    }

    @Test
    public void startStoresInstallTimeAndSchedulesTheGameLoaders() throws Exception {
        // Startup already ran when the application was created, so these checks see its effects
        // without any call.
        assertTrue(prefs.getLong("install_time", 0) > 0);
        assertEquals(WorkInfo.State.ENQUEUED, work(Worker1.class).get(0).getState());
        assertEquals(WorkInfo.State.ENQUEUED, work(Worker2.class).get(0).getState());
        assertTrue(work(Worker3.class).isEmpty());

        // commit() writes synchronously, so the flag is in place before onCreate runs again; with
        // it false, startup schedules Worker3 instead.
        prefs.edit().putBoolean("should_load_games", false).commit();
        app.onCreate();
        assertEquals(1, work(Worker3.class).size());
        assertTrue(work(Worker1.class).isEmpty());
    }

    @Test
    public void worker2RetriesWhileNoGamesAreStored() throws Exception {
        run(Worker2.class);
        // Picks the request that has run at least once; a retry puts it back in ENQUEUED rather
        // than SUCCEEDED or FAILED.
        WorkInfo info = work(Worker2.class).stream().filter(w -> w.getRunAttemptCount() > 0).findFirst().get();
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
    }

    @Test
    public void worker3GoesAsFarAsTheNotificationChannel() throws Exception {
        run(Worker3.class);
        // Utils.showNotification's channel id is hidden (null): creating the channel fails, so does the work
        assertEquals(WorkInfo.State.FAILED, work(Worker3.class).get(0).getState());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
