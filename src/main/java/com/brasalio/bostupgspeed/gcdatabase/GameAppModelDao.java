/*
 * Room data access for the games table: read every stored game, add or replace one, remove one, or
 * clear the table.
 */
package com.brasalio.bostupgspeed.gcdatabase;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.brasalio.bostupgspeed.gcmodel.GameAppModel;

import java.util.List;

@Dao
public interface GameAppModelDao {
    @Query("SELECT * FROM GameAppModel")
    List<GameAppModel> getAll();

    /**
     * A game already in the table (same package) is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(GameAppModel gameAppModel);

    /**
     * Room matches the row to delete by primary key, so only the model's package has to match.
     */
    @Delete
    void delete(GameAppModel gameAppModel);

    @Query("DELETE FROM GameAppModel")
    void deleteAll();
}
