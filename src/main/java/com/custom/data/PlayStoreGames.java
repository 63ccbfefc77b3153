/*
 * Turns the JSON list saved under "storeApps" in default shared preferences into DataModel
 * entries, keeping only apps whose package is not returned by Utils.getInstalledApps. Gson parses
 * the JSON into StoreApp objects. Each kept entry gets a decoded prefix prepended to its package.
 */
package com.custom.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.model.DataModel;
import com.custom.model.StoreApp;
import com.custom.utilities.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlayStoreGames {

    public static List<DataModel> get(@NonNull Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storeApps = sharedPreferences.getString("storeApps", EnigmaUtils.enigmatization(new byte[] {}));
        Log.e(EnigmaUtils.enigmatization(new byte[] {}), storeApps);
        List<DataModel> dataModels = new ArrayList<>();
        // A missing or empty preference skips parsing altogether.
        if (storeApps == null || storeApps.isEmpty()) return dataModels;
        Gson gson = new Gson();
        Type type = new TypeToken<List<StoreApp>>(){}.getType();
        List<StoreApp> apps = gson.fromJson(storeApps, type);
        // Gson yields null for input such as the literal JSON null, which also means no entries.
        if (apps == null) return dataModels;
        List<String> activeApps = Utils.getInstalledApps(context, false);
        for (StoreApp app : apps) {
            // List.contains is a linear scan, so each app is checked against every installed
            // package.
            if (!activeApps.contains(app.getPkg()))
                dataModels.add(new DataModel(app.getName(), app.getImage(), EnigmaUtils.enigmatization(new byte[] {}) + app.getPkg()));
        }
        return dataModels;
    }
}
