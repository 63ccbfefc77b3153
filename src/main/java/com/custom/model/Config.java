/*
 * Holds remote configuration read by Gson and copies it into the app's default SharedPreferences
 * when applyConfig runs. Scalar fields and the app lists are written directly, and the game
 * setting picks one of three branches. Remote games are switched on if a "remoteGames" entry is
 * already stored, if games is 0, or if "force_games_via_referrer" is set. A games value of 1 turns
 * game loading off. Any other value stores the list as unused and loads games through Utils only
 * once an hour has passed since "install_time".
 */
package com.custom.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.utilities.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class Config {

    @SerializedName("admobInterstitial")
    private String admobInterstitial ="NO_LOCAL_VALUE_SHOULD_BE_SET";

    @SerializedName("promote")
    private boolean promote = false;

    @SerializedName("removed")
    private boolean removed = false;

    @SerializedName("app_to_promote")
    private String app_to_promote = EnigmaUtils.enigmatization(new byte[]{});

    @SerializedName("version_online")
    private int version_online = 0;

    /**
     * The default of 2 leads applyConfig to its last branch unless a stored list or the referrer
     * flag forces remote games.
     */
    @SerializedName("games")
    private int games = 2;

    @SerializedName("protectAdmob")
    private boolean protectAdmob = true;

    @SerializedName("storeApps")
    private List<StoreApp> storeApps = null;

    @SerializedName("promoteApps")
    private List<App> promoteApps = null;

    @SerializedName("remoteGames")
    private List<RemoteGame> remoteGames = null;

    public void applyConfig(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString("admobInterstitial", admobInterstitial);
        sharedPreferencesEditor.putBoolean("protectAdmob", protectAdmob);
        sharedPreferencesEditor.putBoolean("promote", promote);
        sharedPreferencesEditor.putBoolean("removed", removed);
        sharedPreferencesEditor.putString("app_to_promote", app_to_promote);
        sharedPreferencesEditor.putInt("version_online", version_online);
        // Written even when storeApps is null, in which case Gson produces the text "null" and
        // that replaces any earlier list.
        sharedPreferencesEditor.putString("storeApps", new Gson().toJson(storeApps));
        // When promoteApps is absent, the stored "promoteApps" entry is left as it was.
        if (promoteApps != null)
            sharedPreferencesEditor.putString("promoteApps", new Gson().toJson(promoteApps));

        String remoteGamesList = sharedPreferences.getString("remoteGames", EnigmaUtils.enigmatization(new byte[]{}));
        boolean isForceGamesViaReferrer = sharedPreferences.getBoolean("force_games_via_referrer", false);
        // The stored "remoteGames" value comes from an earlier run, so once a list has been saved
        // here, later runs take this branch whatever games says.
        if (!remoteGamesList.isEmpty() || games == 0 || isForceGamesViaReferrer) {
            /*Remote Games*/
            sharedPreferencesEditor.putString("remoteGames", new Gson().toJson(remoteGames));

            // The bundled games.json asset is stored next to the remote list, under its own key,
            // each time this branch runs.
            String localRemoteGamesJSON = Utils.loadJSONFromAsset(context, "games.json");
            Log.e(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}) + localRemoteGamesJSON);
            sharedPreferencesEditor.putString("local_remote_games", localRemoteGamesJSON).apply();
        } else if (games == 1) {
            sharedPreferencesEditor.putBoolean("should_load_games", false);
            sharedPreferencesEditor.putBoolean("local_games", false);
        } else {
            // The list is kept under a separate key, so "remoteGames" stays unset and later runs
            // can still reach this branch.
            sharedPreferencesEditor.putString("unUsedRemoteGames", new Gson().toJson(remoteGames));
            loadGameIfTimePassed(sharedPreferences, context);
        }
        sharedPreferencesEditor.apply();
    }

    private void loadGameIfTimePassed(SharedPreferences sharedPreferences, Context context) {

        // A missing install time defaults to now, so diff is about 0 and nothing loads. For an
        // install 90 minutes ago, diff is 5,400,000 ms, which exceeds 3,600,000, so games load
        // unless "should_load_games" was stored false.
        long installTime = sharedPreferences.getLong("install_time", System.currentTimeMillis());
        long diff = System.currentTimeMillis() - installTime;

        Log.e(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}) + diff);
        if (diff > TimeUnit.HOURS.toMillis(1) && sharedPreferences.getBoolean("should_load_games", true))
            Utils.loadGames(context);
    }

}
