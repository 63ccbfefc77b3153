/*
 * Robolectric tests of fetching and applying the config against a local MockWebServer. fetch
 * queues one response, asks RetrofitClient for app_release.json, and waits on the main looper
 * until onSuccess or onFailure fills the result. config builds a body whose games value picks the
 * mode: with 1, games end up off; with 2 and a fresh install_time, remote games wait in
 * unUsedRemoteGames. The last two tests check that bad responses reach onFailure and that the
 * splash still opens the games list when its fetch fails.
 */
package com.custom.service.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.custom.gamelist.GamesListActivity;
import com.custom.model.Config;
import com.custom.service.RetrofitItemAction;
import com.custom.starter.SplashActivity;

import io.reactivex.disposables.CompositeDisposable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; server.url then returns the real address.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // what an earlier config stored: with no value, its hidden default (null) stops applyConfig and the splash
        prefs.edit().putString("remoteGames", "").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Object fetch(MockResponse response) throws InterruptedException {
        server.enqueue(response);
        // A one-element array carries the config or the error out of the callback; the wait loop
        // stops once it is non-null.
        Object[] result = new Object[1];
        // The base is the server root and the config URL is absolute, so @Url replaces the path. A
        // server on a new port yields a new base URL, so getInstance builds a new client.
        RetrofitClient.getInstance(server.url("/").toString()).fetchConfig(server.url("/app_release.json").toString(),
                new CompositeDisposable(), new RetrofitItemAction<Config>() {
                    @Override
                    public void onSuccess(Config config) {
                        result[0] = config;
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        result[0] = error;
                    }
                });
        // 200 tries of 20 ms give about four seconds for the IO-thread request and its main-thread
        // delivery.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return result[0];
    }

    private static MockResponse config(int games) {
        return new MockResponse().setBody("{\"admobInterstitial\":\"unit-7\",\"protectAdmob\":false,\"games\":" + games
                + ",\"storeApps\":[{\"pkg\":\"com.example.a\",\"name\":\"A\",\"image\":\"a.png\"}],"
                + "\"promoteApps\":[{\"name\":\"B\",\"image\":\"b.png\",\"link\":\"https://b.example\"}],"
                + "\"remoteGames\":[{\"name\":\"C\",\"image\":\"c.png\",\"link\":\"https://c.example/c.zip\"}]}");
    }

    @Test
    public void fetchedConfigIsStoredWithGamesOff() throws Exception {
        ((Config) fetch(config(1))).applyConfig(app);
        // games 1 stores the ad and store settings but turns both game loading and local games
        // off, leaving unUsedRemoteGames unset.
        assertEquals("unit-7", prefs.getString("admobInterstitial", null));
        assertFalse(prefs.getBoolean("protectAdmob", true));
        assertTrue(prefs.getString("storeApps", "").contains("com.example.a"));
        assertTrue(prefs.getString("promoteApps", "").contains("https://b.example"));
        assertFalse(prefs.getBoolean("should_load_games", true));
        assertFalse(prefs.getBoolean("local_games", true));
        assertFalse(prefs.contains("unUsedRemoteGames"));
    }

    @Test
    public void remoteGamesWaitUnusedDuringTheFirstHour() throws Exception {
        // An install time of now puts the fetch inside the first hour, so remote games go to
        // unUsedRemoteGames and remoteGames keeps the empty value from setUp.
        prefs.edit().putLong("install_time", System.currentTimeMillis()).commit();
        ((Config) fetch(config(2))).applyConfig(app);
        assertTrue(prefs.getString("unUsedRemoteGames", "").contains("https://c.example/c.zip"));
        assertEquals("", prefs.getString("remoteGames", null));
        assertTrue(prefs.getBoolean("should_load_games", true));
    }

    @Test
    public void httpErrorsAndBadBodiesEndInOnFailure() throws Exception {
        // A 500 status reaches onFailure as Retrofit's HttpException.
        assertTrue(fetch(new MockResponse().setResponseCode(500)) instanceof retrofit2.HttpException);
        // Malformed JSON fails inside the Gson converter; the test only requires some Throwable.
        assertTrue(fetch(new MockResponse().setBody("<html>not json")) instanceof Throwable);
    }

    @Test
    public void splashOpensTheGamesListWhenTheConfigFails() throws Exception {
        // setup drives the splash through create, start and resume.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // FetchConfig joins protocol and host with a hidden separator: RetrofitClient refuses the address
        for (int i = 0; i < 200 && !splash.get().isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(splash.get().isFinishing());
        assertEquals(GamesListActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
