/*
 * Adds one draggable TextView overlay in onCreate and removes it in onDestroy. A single touch
 * listener turns each gesture into either a drag or a tap. A drag rewrites the shared params and
 * updates the window layout; a tap opens GcAutoBoostActivity in a new task. Binding is not
 * supported.
 */
package com.brasalio.bostupgspeed.gcservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.brasalio.bostupgspeed.R;
import com.brasalio.bostupgspeed.gcactivity.GcAutoBoostActivity;

/**
 * While running, shows a small boost button over other apps: a tap boosts, dragging moves it.
 */
public class GcFloatingViewService extends Service {
    private WindowManager windowManager;
    private TextView floatingView;
    /**
     * Shared by setup and the touch listener; x and y hold the window's current position.
     */
    private WindowManager.LayoutParams params;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatingView = new TextView(this);
        floatingView.setText(R.string.boost);
        floatingView.setTextColor(Color.WHITE);
        floatingView.setGravity(Gravity.CENTER);
        floatingView.setBackgroundResource(R.drawable.ic_floating_boost);
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With top-start gravity, x and y are offsets from the top-left corner, so the button
        // starts at the left edge, 200 px down.
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = 200;
        // The distance in pixels, scaled for the screen density, that a finger must travel before
        // the gesture counts as a drag.
        int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state, reset on each ACTION_DOWN: the window position and raw finger
            // position at the start, and whether the slop was exceeded.
            int startX, startY;
            float touchX, touchY;
            boolean moved;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = params.x;
                        startY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        moved = false;
                        // Consuming ACTION_DOWN is what makes the view receive the following MOVE
                        // and UP events.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Uses raw screen coordinates because the view moves under the finger.
                        // Example: a down at raw (100, 300) with the window at (0, 200), then a
                        // move to (130, 310), gives dx 30 and dy 10 and puts the window at (30,
                        // 210).
                        int dx = (int) (event.getRawX() - touchX);
                        int dy = (int) (event.getRawY() - touchY);
                        // The OR keeps moved true once set, so a drag that returns to its starting
                        // point still does not count as a tap.
                        moved |= Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                        params.x = startX + dx;
                        params.y = startY + dy;
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!moved) {
                            // A service is not an activity context, so starting an activity from
                            // it needs FLAG_ACTIVITY_NEW_TASK.
                            startActivity(new Intent(GcFloatingViewService.this, GcAutoBoostActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        return true;
                    default:
                        // Other actions, such as cancel, are not consumed; the window stays where
                        // the last move put it.
                        return false;
                }
            }
        });
        windowManager.addView(floatingView, params);
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(floatingView);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
