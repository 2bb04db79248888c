/*
 * Click events from the games list: one for adding a game, and one each for the tapped and the
 * long-pressed game.
 */
package com.brasalio.bostupgspeed.gcinterfaces;

import com.brasalio.bostupgspeed.gcmodel.GameAppModel;

public interface GcOnGameIconClick {
    void onGameAddClick();

    void onGameIconClick(GameAppModel gameAppModel);

    void onGameIconLongClick(GameAppModel gameAppModel);
}
