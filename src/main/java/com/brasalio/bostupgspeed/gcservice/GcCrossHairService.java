/*
 * onCreate builds one ImageView and adds it as an overlay window, and onDestroy removes that same
 * view, so the crosshair is on screen exactly while the service exists. Binding returns null, so
 * the service can only be started and stopped.
 */
package com.brasalio.bostupgspeed.gcservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brasalio.bostupgspeed.R;

/**
 * While running, shows a crosshair at the centre of the screen over other apps. The overlay takes
 * no touches and no focus.
 */
public class GcCrossHairService extends Service {
    private WindowManager windowManager;
    private ImageView crossHair;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        crossHair = new ImageView(this);
        crossHair.setImageResource(R.drawable.ic_crosshair);
        // Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for app overlays; older
        // versions use TYPE_PHONE.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // With WRAP_CONTENT and centre gravity, the middle of the drawable sits at the middle of
        // the screen.
        params.gravity = Gravity.CENTER;
        windowManager.addView(crossHair, params);
    }

    @Override
    public void onDestroy() {
        // Removes the view added in onCreate before the service goes away; otherwise the window
        // would stay on screen.
        windowManager.removeView(crossHair);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
