package com.brasalio.bostupgspeed.gcinterfaces;

import com.brasalio.bostupgspeed.gcmodel.GameAppModel;

/**
 * Asks the main screen to reload its grid; a non-null model is deleted first.
 */
public interface GcCallback {
    void Callback(GameAppModel gameAppModel);
}
