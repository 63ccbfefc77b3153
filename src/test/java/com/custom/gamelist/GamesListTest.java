/*
 * Robolectric tests of the games list and its sources. One helper writes strings to default shared
 * preferences; the other builds remote-games JSON. The tests check the following.
 * GamesListActivity merges store apps, remote games and local remote games into one entry per
 * name. A picked content document is copied into the files folder under its bare name and run.
 * PlayStoreGames drops installed packages. RemoteGames maps JSON fields. An empty files folder
 * yields no local games. GameAdapter filters by name and shows its empty view for an empty list.
 */
package com.custom.gamelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.data.LocalGames;
import com.custom.data.PlayStoreGames;
import com.custom.data.RemoteGames;
import com.custom.model.DataModel;
import com.seleuco.mame4droid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void store(String key, String value) {
        // commit writes synchronously, so the value is present when the activity or a parser reads
        // it next.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    private static String games(String... names) {
        StringBuilder json = new StringBuilder("[");
        for (String name : names)
            json.append(json.length() > 1 ? "," : "").append("{\"name\":\"").append(name)
                    .append("\",\"image\":\"https://img.example/").append(name).append(".png\",\"link\":\"https://roms.example/").append(name).append(".zip\"}");
        return json.append("]").toString();
    }

    @Test
    public void listMergesTheThreeSourcesOneEntryPerGame() {
        store("storeApps", "[{\"pkg\":\"com.example.pacman\",\"name\":\"Pacman\",\"image\":\"p.png\"}]");
        store("remoteGames", games("Pacman", "Galaga"));
        store("local_remote_games", games("Galaga", "Frogger"));
        // Pacman is in both storeApps and remoteGames, and Galaga in both remote lists. With
        // name-based equality the five entries become three.
        ActivityController<GamesListActivity> controller = Robolectric.buildActivity(GamesListActivity.class);
        // onCreate lays out the list, then stops at Utils.isUrl's hidden pattern (null: NullPointerException)
        assertThrows(NullPointerException.class, controller::create);
        RecyclerView list = controller.get().findViewById(R.id.catlist);
        List<DataModel> shown = ((GameAdapter) list.getAdapter()).getDatalist();
        // The store entry for Pacman wins over the remoteGames one and keeps a link ending in its
        // package. Galaga's link is the same in both remote lists.
        assertEquals(3, shown.size());
        assertEquals("Pacman", shown.get(0).getName());
        assertTrue(shown.get(0).getGame_link().endsWith("com.example.pacman"));
        assertEquals("https://roms.example/Galaga.zip", shown.get(1).getGame_link());
        assertEquals("Frogger", shown.get(2).getName());
    }

    @Test
    public void pickedDocumentIsCopiedUnderItsOwnNameAndRun() throws Exception {
        ActivityController<GamesListActivity> controller = Robolectric.buildActivity(GamesListActivity.class);
        assertThrows(NullPointerException.class, controller::create);
        Uri uri = Uri.parse("content://downloads/document/7");
        byte[] rom = {1, 2, 3, 4, 5};
        // like most content streams, this one tells of no bytes available
        shadowOf(controller.get().getContentResolver()).registerInputStream(uri,
                Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(rom))));
        // the provider's display name has a folder in front of the file's name
        shadowOf(controller.get().getContentResolver()).setCursor(uri, new BaseCursor() {
            // The fake cursor gives the same display name for any column, so whichever one the
            // activity asks for yields "Download/galaga.zip".
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return "Download/galaga.zip"; }
            @Override public void close() { }
        });
        // Hands the activity the picker result directly, with RESULT_OK and the document URI as
        // data.
        controller.get().onActivityResult(0, Activity.RESULT_OK, new Intent().setData(uri));
        Intent started = null;
        // The copy is asynchronous. The loop sleeps 20 ms and idles the main looper up to 150
        // times, about three seconds, until the run intent appears.
        for (int i = 0; i < 150 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(controller.get()).getNextStartedActivity();
        }
        // Reads the first extra's value as the path of the copied file.
        String path = started.getStringExtra(started.getExtras().keySet().iterator().next());
        // The provider's folder prefix must be dropped, leaving galaga.zip directly under the
        // files folder.
        assertTrue(path.startsWith(app.getFilesDir().getPath()) && path.endsWith("galaga.zip") && !path.contains("Download"));
        assertTrue(Arrays.equals(rom, Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void playStoreGamesAreTheStoredAppsNotInstalled() {
        store("storeApps", "[{\"pkg\":\"com.example.installed\",\"name\":\"Installed\",\"image\":\"i.png\"},"
                + "{\"pkg\":\"com.example.missing\",\"name\":\"Missing\",\"image\":\"m.png\"}]");
        // Registers a launcher activity for com.example.installed, so a MAIN/LAUNCHER query
        // reports it installed; the other package gets none.
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new ActivityInfo();
        installed.activityInfo.packageName = "com.example.installed";
        installed.activityInfo.name = "Main";
        installed.activityInfo.applicationInfo = new ApplicationInfo();
        installed.activityInfo.applicationInfo.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), installed);

        // Of the two stored apps only the uninstalled one remains, its link built around the
        // package name.
        List<DataModel> games = PlayStoreGames.get(app);
        assertEquals(1, games.size());
        assertEquals("Missing", games.get(0).getName());
        assertEquals("m.png", games.get(0).getImage());
        assertTrue(games.get(0).getGame_link().endsWith("com.example.missing"));
        // An empty storeApps string must give an empty list, not a parse error.
        store("storeApps", "");
        assertTrue(PlayStoreGames.get(app).isEmpty());
    }

    @Test
    public void remoteGamesComeFromTheStoredList() {
        List<DataModel> games = RemoteGames.get(games("Galaga", "Frogger"));
        assertEquals(Arrays.asList("Galaga", "Frogger"), Arrays.asList(games.get(0).getName(), games.get(1).getName()));
        assertEquals("https://img.example/Galaga.png", games.get(0).getImage());
        assertEquals("https://roms.example/Frogger.zip", games.get(1).getGame_link());
        // Both empty and null input return the empty list from RemoteGames.get's early check.
        assertTrue(RemoteGames.get("").isEmpty());
        assertTrue(RemoteGames.get(null).isEmpty());
    }

    @Test
    public void localGamesOfAnEmptyFilesFolderAreNone() {
        // a file in the folder would stop LocalGames.isGame at its hidden suffix (contains(null))
        assertTrue(LocalGames.get(app).isEmpty());
    }

    @Test
    public void adapterShowsGamesAndFiltersThemByName() {
        TextView empty = new TextView(app);
        List<DataModel> games = new ArrayList<>(RemoteGames.get(games("Galaga", "Frogger", "Galaxian")));
        GameAdapter adapter = new GameAdapter(app, games, R.layout.card, empty, null);
        // With three games, the empty view is hidden as soon as the adapter is built.
        assertEquals(View.INVISIBLE, empty.getVisibility());
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        // An exact 720 by 1280 measure and layout make the RecyclerView create its rows, so row
        // 1's text can be read without an activity.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals("Frogger", ((TextView) list.getChildAt(1).findViewById(R.id.textName)).getText().toString());

        // The query is trimmed and matched without regard to case, so " GALA" keeps Galaga and
        // Galaxian but not Frogger.
        adapter.getFilter().filter(" GALA");
        // The filter posts its results through the main looper, so the looper is idled before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getItemCount());
        assertEquals("Galaxian", adapter.getDatalist().get(1).getName());
        // An empty query restores all three games.
        adapter.getFilter().filter("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter.getItemCount());

        adapter.setDatalist(new ArrayList<>());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
