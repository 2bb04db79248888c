/*
 * Room database with the games table as its only entity, at schema version 1. Room generates the
 * implementation and the DAO getter, and exportSchema false writes no schema file.
 */
package com.brasalio.bostupgspeed.gcdatabase;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.brasalio.bostupgspeed.gcmodel.GameAppModel;

@Database(entities = {GameAppModel.class}, version = 1, exportSchema = false)
public abstract class GcAppDatabase extends RoomDatabase {
    public abstract GameAppModelDao getGameAppModelDao();
}
