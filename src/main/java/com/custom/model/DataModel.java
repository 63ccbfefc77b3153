/*
 * One row of the games list, made of a name, an image and a link. Only the link can change after
 * construction. Equality and hashing use the name alone, so hash-based collections keep one entry
 * per game name.
 */
package com.custom.model;

import java.util.Objects;

public class DataModel {

    private final String name;
    private final String image;
    /**
     * Not final, so setGame_link can replace it. equals and hashCode ignore it, so changing it
     * never moves an entry within a hash set.
     */
    private String game_link;

    public DataModel(String name, String image, String game_link) {
        this.name = name;
        this.image = image;
        this.game_link = game_link;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getGame_link() {
        return game_link;
    }

    public void setGame_link(String game_link) {
        this.game_link = game_link;
    }

    // One entry per game: two models are the same game when their names are equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DataModel)) return false;
        return Objects.equals(name, ((DataModel) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
