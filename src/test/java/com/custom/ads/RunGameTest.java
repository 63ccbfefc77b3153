/*
 * Robolectric tests of starting a game, the interstitial path and file import. The first makes an
 * empty ROM file in the files folder and checks that clicking its entry starts MAME4droid with
 * that path among the extras. The second turns protectAdmob off and checks the interstitial gets
 * the unit id and that, with no ad loaded yet, the action runs at once. The third copies bytes
 * with Utils.copyFile, compares them, then deletes the file with Utils.deleteFile.
 */
package com.custom.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.custom.gamelist.GamesListActivity;
import com.custom.model.DataModel;
import com.custom.utilities.Utils;
import com.google.android.gms.ads.InterstitialAd;
import com.seleuco.mame4droid.MAME4droid;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RunGameTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clickOnADownloadedGameStartsTheEmulatorWithItsPath() throws Exception {
        File rom = new File(app.getFilesDir(), "galaga.zip");
        // Opening and closing the stream leaves a zero-byte file, enough for a path that exists.
        new FileOutputStream(rom).close();
        ActivityController<GamesListActivity> controller = Robolectric.buildActivity(GamesListActivity.class);
        // onCreate stops at Utils.isUrl's hidden pattern; the list's item click is its own part
        assertThrows(NullPointerException.class, controller::create);
        controller.get().onItemClick(new DataModel("Galaga", "galaga.png", rom.getPath()));
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MAME4droid.class.getName(), started.getComponent().getClassName());
        // No extra key is assumed: any key whose string value equals the path passes.
        assertTrue(started.getExtras().keySet().stream().anyMatch(key -> rom.getPath().equals(started.getStringExtra(key))));
    }

    @Test
    public void unprotectedInterstitialIsMadeAndTheActionRunsWhenNoAdLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // with protectAdmob on, Utils.isAuthorized stops at its hidden name (contains(null)): that branch isn't run
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("protectAdmob", false).commit();
        // loadAd has not finished when the next call runs, so isLoaded is false and
        // showInterstitialAd runs the action immediately instead of waiting for onAdClosed.
        InterstitialAd ad = AdmobUtils.initInterstitial("unit-7", activity);
        assertEquals("unit-7", ad.getAdUnitId());
        // A one-element array lets the lambda set a flag, since captured locals must be
        // effectively final.
        boolean[] ran = new boolean[1];
        AdmobUtils.showInterstitialAd(ad, true, activity, () -> ran[0] = true);
        assertTrue(ran[0]);
    }

    @Test
    public void importedGameIsCopiedAndADeletedOneRemoved() throws Exception {
        String path = new File(app.getFilesDir(), "frogger.zip").getPath();
        byte[] rom = {1, 2, 3, 4, 5};
        // blockingFirst waits for the copy's first emitted value, so the file is complete before
        // it is read back.
        assertTrue(Utils.copyFile(new ByteArrayInputStream(rom), path).blockingFirst());
        assertArrayEquals(rom, Files.readAllBytes(new File(path).toPath()));
        assertTrue(Utils.deleteFile(path).blockingFirst());
        assertFalse(new File(path).exists());
    }
}
