/*
 * Stays started with nothing to do: onStartCommand returns START_STICKY, so the system recreates
 * it after killing the process, and binding returns null.
 */
package com.brasalio.bostupgspeed.gcservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service GcApplication always starts; it stays started.
 */
public class GcMainService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
