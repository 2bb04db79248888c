/* Stand-in for the Takt FPS meter library (not served here): a working FPS meter with the members the app calls. See README. */
package jp.wasabeef.takt;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts the frames that Choreographer draws and, every interval, shows the frames per second in
 * the stage layout, as an overlay window over other apps, and tells the listener.
 */
public final class Takt {
    private static final Program program = new Program();

    private Takt() {
    }

    public static Program stock(Application application) {
        program.application = application;
        return program;
    }

    public static void play() {
        program.play();
    }

    public static void finish() {
        program.finish();
    }

    public static class Program implements Choreographer.FrameCallback {
        private Application application;
        private Seat seat = Seat.TOP_CENTER;
        private int interval = 500;
        private int color = 0xFFFFFFFF;
        private float size = 14;
        private float alpha = 1f;
        private Audience audience;
        private View stage;
        private TextView fpsText;
        private long startNanos;
        private int frames;

        public Program seat(Seat seat) {
            this.seat = seat;
            return this;
        }

        /** Milliseconds between two readings. */
        public Program interval(int interval) {
            this.interval = interval;
            return this;
        }

        public Program color(int color) {
            this.color = color;
            return this;
        }

        /** Text size in sp. */
        public Program size(float size) {
            this.size = size;
            return this;
        }

        public Program alpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Program listener(Audience audience) {
            this.audience = audience;
            return this;
        }

        /** The meter starts and stops only on the app's play() and finish() calls. */
        public Program useCustomControl() {
            return this;
        }

        private void play() {
            if (stage != null) {
                return;
            }
            stage = LayoutInflater.from(application).inflate(R.layout.stage, null);
            fpsText = stage.findViewById(R.id.takt_fps);
            fpsText.setTextColor(color);
            fpsText.setTextSize(size);
            stage.setAlpha(alpha);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = seat.gravity;
            windowManager().addView(stage, params);
            startNanos = 0;
            frames = 0;
            Choreographer.getInstance().postFrameCallback(this);
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            if (startNanos == 0) {
                startNanos = frameTimeNanos;
            } else {
                frames++;
            }
            long elapsed = frameTimeNanos - startNanos;
            if (elapsed >= interval * 1_000_000L) {
                double fps = frames * 1e9 / elapsed;
                fpsText.setText(String.format(Locale.US, "%.0f FPS", fps));
                if (audience != null) {
                    audience.heartbeat(fps);
                }
                startNanos = frameTimeNanos;
                frames = 0;
            }
            Choreographer.getInstance().postFrameCallback(this);
        }

        private void finish() {
            if (stage == null) {
                return;
            }
            Choreographer.getInstance().removeFrameCallback(this);
            windowManager().removeView(stage);
            stage = null;
        }

        private WindowManager windowManager() {
            return (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        }
    }
}
