/* Stand-in for the Takt FPS meter library (not served here): a working FPS meter with the members the app calls. See README. */
package jp.wasabeef.takt;

public interface Audience {
    void heartbeat(double fps);
}
