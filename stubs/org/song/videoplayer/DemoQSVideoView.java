// Stand-in for the QSVideoView player library (not served): a small working player view on
// Android's MediaPlayer (SurfaceView). It shows a cover image, a play sign or a spinner, a source
// chooser (one entry per QSVideo, named by its resolution) and a full-screen button; a tap plays
// or pauses, a vertical fling calls the SlideUpOrDownListener. There is no floating window
// (isSystemFloatMode is always false) and no cache (openCache does nothing).
package org.song.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.song.videoplayer.media.AndroidMedia;
import org.song.videoplayer.media.BaseMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DemoQSVideoView extends FrameLayout {
    private static final String TAG = "DemoQSVideoView";

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_AUTO_COMPLETE = 5;

    public static final int MODE_WINDOW_NORMAL = 0;
    public static final int MODE_WINDOW_FULLSCREEN = 1;

    /** onEvent(EVENT_CLICK_VIEW, id of the clicked control). */
    public static final int EVENT_CLICK_VIEW = 1005;

    /**
     * Screen orientation while full screen: 0 landscape, 1 unchanged, 2 as the sensor tells.
     */
    public int enterFullMode = 0;

    public interface SlideUpOrDownListener {
        void onSlideDown();

        void onSlide_Up();
    }

    private final List<QSVideo> sources = new ArrayList<QSVideo>();
    private int currentSource;
    private Class<? extends BaseMedia> decodeMedia = AndroidMedia.class;
    private BaseMedia media;
    private boolean prepared;
    private int pendingSeek;
    private int state = STATE_NORMAL;
    private int aspectRatio;
    private int videoWidth;
    private int videoHeight;
    private SurfaceHolder surfaceHolder;
    private PlayListener playListener;
    private SlideUpOrDownListener slideUpOrDownListener;

    private SurfaceView surfaceView;
    private ImageView coverImageView;
    private ImageView playImageView;
    private ProgressBar progressBar;
    private TextView sourceTextView;
    private TextView fullscreenTextView;
    private GestureDetector gestureDetector;

    // Where the view was before it went full screen; null while not full screen.
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalLayoutParams;
    private int normalOrientation;

    public DemoQSVideoView(Context context) {
        super(context);
        init(context);
    }

    public DemoQSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        surfaceView = new VideoSurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (media != null) {
                    media.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (media != null) {
                    media.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        coverImageView = new ImageView(context);
        coverImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(coverImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playImageView = new ImageView(context);
        playImageView.setImageResource(android.R.drawable.ic_media_play);
        addView(playImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        sourceTextView = new TextView(context);
        sourceTextView.setId(View.generateViewId());
        sourceTextView.setTextColor(Color.WHITE);
        sourceTextView.setPadding(padding, padding, padding, padding);
        sourceTextView.setVisibility(GONE);
        sourceTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickEvent(v);
                showSourceChooser();
            }
        });
        controls.addView(sourceTextView);

        fullscreenTextView = new TextView(context);
        fullscreenTextView.setId(View.generateViewId());
        fullscreenTextView.setTextColor(Color.WHITE);
        fullscreenTextView.setPadding(padding, padding, padding, padding);
        fullscreenTextView.setText("FULL");
        fullscreenTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickEvent(v);
                if (normalParent == null) {
                    enterWindowFullscreen();
                } else {
                    quitWindowFullscreen();
                }
            }
        });
        controls.addView(fullscreenTextView);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (state == STATE_PLAYING || state == STATE_PREPARING) {
                    pause();
                } else {
                    play();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || slideUpOrDownListener == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dy) <= Math.abs(dx)) {
                    return false;
                }
                if (dy < 0) {
                    slideUpOrDownListener.onSlide_Up();
                } else {
                    slideUpOrDownListener.onSlideDown();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public ImageView getCoverImageView() {
        return coverImageView;
    }

    /** 0 fits the video inside the view keeping its proportions; any other value fills the view. */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        surfaceView.requestLayout();
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public void setSlideUpOrDownListener(SlideUpOrDownListener slideUpOrDownListener) {
        this.slideUpOrDownListener = slideUpOrDownListener;
    }

    /** Takes effect from the next source started. */
    public void setDecodeMedia(Class<? extends BaseMedia> decodeMedia) {
        this.decodeMedia = decodeMedia;
    }

    public void setUp(QSVideo... videos) {
        setUp(Arrays.asList(videos));
    }

    /** Several sources of one video; the first plays, the chooser switches between them. */
    public void setUp(List<QSVideo> videos) {
        release();
        sources.clear();
        sources.addAll(videos);
        currentSource = 0;
        sourceTextView.setVisibility(sources.size() > 1 ? VISIBLE : GONE);
        if (!sources.isEmpty()) {
            sourceTextView.setText(sourceName(0));
        }
    }

    /** Nothing is cached here: sources are always read from the network. */
    public void openCache() {
    }

    public void play() {
        if (sources.isEmpty()) {
            return;
        }
        if (media == null) {
            startMedia();
        } else if (!prepared) {
            // Starts once prepared.
            setState(STATE_PREPARING);
        } else if (state != STATE_PLAYING) {
            media.start();
            setState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            media.pause();
            setState(STATE_PAUSE);
        } else if (state == STATE_PREPARING) {
            // Stays paused once prepared.
            setState(STATE_PAUSE);
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getCurrentState() {
        return state;
    }

    /** Position in ms; 0 when nothing is prepared. */
    public int getPosition() {
        return media != null && prepared ? media.getPosition() : 0;
    }

    /** Seeks now if prepared, otherwise when the next start is prepared. */
    public void seekTo(int position) {
        if (media != null && prepared) {
            media.seekTo(position);
        } else {
            pendingSeek = position;
        }
    }

    /** Stops and frees the decoder; the sources stay, so play() starts again from the beginning. */
    public void release() {
        releaseMedia();
        pendingSeek = 0;
        setState(STATE_NORMAL);
    }

    public boolean isSystemFloatMode() {
        return false;
    }

    /**
     * Does nothing in this stub, which has no floating window, unlike the QSVideoView library,
     * which leaves its floating window here.
     */
    public void quitWindowFloat() {
    }

    /** Leaves full screen if it is on; returns whether it did. */
    public boolean onBackPressed() {
        if (normalParent != null) {
            quitWindowFullscreen();
            return true;
        }
        return false;
    }

    public void quitWindowFullscreen() {
        Activity activity = findActivity();
        if (normalParent == null || activity == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalLayoutParams);
        normalParent = null;
        normalLayoutParams = null;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(normalOrientation);
        fullscreenTextView.setText("FULL");
        if (playListener != null) {
            playListener.onMode(MODE_WINDOW_NORMAL);
        }
    }

    private void enterWindowFullscreen() {
        Activity activity = findActivity();
        if (activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalLayoutParams = getLayoutParams();
        normalOrientation = activity.getRequestedOrientation();
        normalParent.removeView(this);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (enterFullMode == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (enterFullMode == 2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        fullscreenTextView.setText("EXIT");
        if (playListener != null) {
            playListener.onMode(MODE_WINDOW_FULLSCREEN);
        }
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void startMedia() {
        try {
            media = decodeMedia.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.w(TAG, "cannot create " + decodeMedia + ", using AndroidMedia", e);
            media = new AndroidMedia();
        }
        prepared = false;
        media.setCallback(new MediaCallback(media));
        setState(STATE_PREPARING);
        QSVideo video = sources.get(currentSource);
        media.prepare(getContext(), video.getUrl(), video.getHeaders());
        // prepare may have failed at once and released the decoder.
        if (media != null && surfaceHolder != null) {
            media.setDisplay(surfaceHolder);
        }
    }

    private void releaseMedia() {
        if (media != null) {
            media.release();
            media = null;
        }
        prepared = false;
        videoWidth = 0;
        videoHeight = 0;
    }

    private void setState(int newState) {
        playImageView.setVisibility(newState == STATE_PLAYING || newState == STATE_PREPARING ? GONE : VISIBLE);
        progressBar.setVisibility(newState == STATE_PREPARING ? VISIBLE : GONE);
        coverImageView.setVisibility(newState == STATE_NORMAL || newState == STATE_PREPARING || newState == STATE_ERROR ? VISIBLE : GONE);
        if (newState == state) {
            return;
        }
        state = newState;
        if (playListener != null) {
            playListener.onStatus(newState);
        }
    }

    private String sourceName(int index) {
        QSVideo video = sources.get(index);
        if (video.getResolution() != null && !video.getResolution().isEmpty()) {
            return video.getResolution();
        }
        if (video.getDefinition() != null && !video.getDefinition().isEmpty()) {
            return video.getDefinition();
        }
        return String.valueOf(index + 1);
    }

    private void showSourceChooser() {
        PopupMenu popupMenu = new PopupMenu(getContext(), sourceTextView);
        for (int i = 0; i < sources.size(); i++) {
            popupMenu.getMenu().add(Menu.NONE, i, i, sourceName(i));
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switchSource(item.getItemId());
                return true;
            }
        });
        popupMenu.show();
    }

    /** Plays another source of the same video from the current position. */
    private void switchSource(int index) {
        if (index == currentSource) {
            return;
        }
        int position = getPosition();
        releaseMedia();
        currentSource = index;
        sourceTextView.setText(sourceName(index));
        pendingSeek = position;
        startMedia();
    }

    private void sendClickEvent(View view) {
        if (playListener != null) {
            playListener.onEvent(EVENT_CLICK_VIEW, view.getId());
        }
    }

    private class MediaCallback implements BaseMedia.Callback {
        private final BaseMedia owner;

        MediaCallback(BaseMedia owner) {
            this.owner = owner;
        }

        @Override
        public void onPrepared() {
            if (owner != media) {
                return;
            }
            prepared = true;
            if (pendingSeek > 0) {
                media.seekTo(pendingSeek);
                pendingSeek = 0;
            }
            if (state == STATE_PREPARING) {
                media.start();
                setState(STATE_PLAYING);
            }
        }

        @Override
        public void onCompletion() {
            if (owner == media) {
                setState(STATE_AUTO_COMPLETE);
            }
        }

        @Override
        public void onError(String message) {
            if (owner != media) {
                return;
            }
            Log.w(TAG, "cannot play " + sources.get(currentSource).getUrl() + ": " + message);
            releaseMedia();
            setState(STATE_ERROR);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (owner == media) {
                videoWidth = width;
                videoHeight = height;
                surfaceView.requestLayout();
            }
        }
    }

    /** Fits the video inside the space given when aspectRatio is 0. */
    private class VideoSurfaceView extends SurfaceView {
        VideoSurfaceView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            if (aspectRatio == 0 && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
                if ((long) videoWidth * height > (long) width * videoHeight) {
                    height = (int) ((long) width * videoHeight / videoWidth);
                } else {
                    width = (int) ((long) height * videoWidth / videoHeight);
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
