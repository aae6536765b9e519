// Stand-in for the QSVideoView player library (not served): the ExoPlayer (ijkplayer-exo) decoder
// choice. No such decoder is available here, so it behaves exactly as AndroidMedia (Android's
// MediaPlayer).
package org.song.videoplayer.media;

public class IjkExoMedia extends AndroidMedia {
    public IjkExoMedia() {
    }
}
