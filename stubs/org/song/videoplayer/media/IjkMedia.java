// Stand-in for the QSVideoView player library (not served): the ffmpeg (ijkplayer) decoder choice.
// No ffmpeg decoder is available here, so it behaves exactly as AndroidMedia (Android's MediaPlayer).
package org.song.videoplayer.media;

public class IjkMedia extends AndroidMedia {
    public IjkMedia() {
    }
}
