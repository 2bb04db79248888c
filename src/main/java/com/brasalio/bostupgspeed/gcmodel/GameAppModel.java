/*
 * Room entity for one stored game. Room maps each private field to a column through its getter and
 * setter. appPackage is the primary key, so the DAO's replace-on-conflict insert and its delete
 * both work per package.
 */
package com.brasalio.bostupgspeed.gcmodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A game in the table. Ids come from the clock and can repeat within a millisecond, so the
 * package is the key.
 */
@Entity
public class GameAppModel {
    private long id;
    private String appName;
    @PrimaryKey
    @NonNull
    private String appPackage = "";
    /**
     * Neither flag is marked as ignored, so Room stores both as columns along with the game.
     */
    private boolean selected;
    private boolean gameAlreadyAdded;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @NonNull
    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(@NonNull String appPackage) {
        this.appPackage = appPackage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isGameAlreadyAdded() {
        return gameAlreadyAdded;
    }

    public void setGameAlreadyAdded(boolean gameAlreadyAdded) {
        this.gameAlreadyAdded = gameAlreadyAdded;
    }
}
