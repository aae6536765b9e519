// Stand-in for the QSVideoView player library (not served): what DemoQSVideoView reports to its
// owner: state changes (onStatus, DemoQSVideoView.STATE_*), window mode changes (onMode,
// DemoQSVideoView.MODE_*) and events (onEvent, DemoQSVideoView.EVENT_*).
package org.song.videoplayer;

public interface PlayListener {
    void onStatus(int status);

    void onMode(int mode);

    void onEvent(int what, Integer... extra);
}
