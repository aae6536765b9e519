package com.fendabex.nbalivestream.util.network;

import android.os.Handler;
import android.os.Looper;

import com.fendabex.nbalivestream.util.network.http.HttpException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a screen's request off the UI thread: doInBackground on a worker, then onSuccess (a null
 * result too) or, when it throws, onFailure on the UI thread.
 */
public final class AsyncRequest {

    /** A screen that makes requests; each callback does nothing unless the screen overrides it. */
    public interface Listener {
        default Object doInBackground(int requestCode, String parameter) {
            return null;
        }

        default void onSuccess(int requestCode, Object result) {
        }

        default void onFailure(int requestCode, int state, Object result) {
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private AsyncRequest() {
    }

    public static void request(final Listener listener, final int requestCode, final String parameter) {
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = listener.doInBackground(requestCode, parameter);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(requestCode, result);
                        }
                    });
                } catch (final Exception e) {
                    final int state = e instanceof HttpException ? ((HttpException) e).getState() : -1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(requestCode, state, e);
                        }
                    });
                }
            }
        });
    }
}
