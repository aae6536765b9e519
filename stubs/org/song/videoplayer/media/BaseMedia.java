// Stand-in for the QSVideoView player library (not served): the decoder DemoQSVideoView plays
// through (chosen with setDecodeMedia). Subclasses need a public no-argument constructor; they
// report to the view through the Callback on the main thread.
package org.song.videoplayer.media;

import android.content.Context;
import android.view.SurfaceHolder;

import java.util.Map;

public abstract class BaseMedia {
    public interface Callback {
        void onPrepared();

        void onCompletion();

        void onError(String message);

        void onVideoSizeChanged(int width, int height);
    }

    protected Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Opens the source and prepares it in the background; the end is told through the Callback. */
    public abstract void prepare(Context context, String url, Map<String, String> headers);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(int position);

    public abstract int getPosition();

    public abstract void release();
}
