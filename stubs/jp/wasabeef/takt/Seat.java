/* Stand-in for the Takt FPS meter library (not served here): a working FPS meter with the members the app calls. See README. */
package jp.wasabeef.takt;

import android.view.Gravity;

/** Where the meter sits on the screen. */
public enum Seat {
    TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

    final int gravity;

    Seat(int gravity) {
        this.gravity = gravity;
    }
}
