/*
 * Turns stored remote-games JSON, an array of objects with name, image and link, into DataModel
 * rows in the same order. Null, empty, or JSON that parses to null gives an empty list; malformed
 * JSON makes Gson throw.
 */
package com.custom.data;

import com.custom.model.DataModel;
import com.custom.model.RemoteGame;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RemoteGames {

    public static List<DataModel> get(String json) {
        List<DataModel> dataModels = new ArrayList<>();
        if (json == null || json.isEmpty()) return dataModels;
        // An anonymous TypeToken subclass keeps the List<RemoteGame> element type, which Gson
        // needs and a plain class literal would lose.
        Type type = new TypeToken<List<RemoteGame>>(){}.getType();
        List<RemoteGame> games = new Gson().fromJson(json, type);
        if (games == null) return dataModels;
        for (RemoteGame game : games)
            dataModels.add(new DataModel(game.getName(), game.getImage(), game.getLink()));
        return dataModels;
    }
}
