/*
 * Gson model of one store app: the JSON keys pkg, name and image fill fields that are read through
 * getters only.
 */
package com.custom.model;

import com.google.gson.annotations.SerializedName;

public class StoreApp {

    @SerializedName("pkg")
    private String pkg;

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    public String getPkg() {
        return pkg;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
