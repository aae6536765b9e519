/*
 * Downloads a URL to a file on a new thread per call and reports to a DownLoadCallback through a
 * main-looper Handler. One shared instance holds the callback, so setDownLoadCallback has to come
 * before addHandler. addHandler takes the callback current at that moment, so a later set affects
 * only later downloads. The worker copies the body in 8 KiB chunks, posting progress after each
 * chunk, then posts the saved path or a failure message.
 */
package com.fendabex.nbalivestream.util.network.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fendabex.nbalivestream.ZZApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on a worker thread into the app's external files folder "download" (shared by
 * the FileProvider, see res/xml/file_paths.xml). The callback set when addHandler is called hears
 * the progress, then the saved path or the failure, on the UI thread.
 */
public class DownloadManager {
    /**
     * Created lazily in getInstance, under the class lock.
     */
    private static DownloadManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read only when a download starts; replaced by each setDownLoadCallback.
     */
    private DownLoadCallback downLoadCallback;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void setDownLoadCallback(DownLoadCallback downLoadCallback) {
        this.downLoadCallback = downLoadCallback;
    }

    public void addHandler(final String url) {
        // Taken before the thread starts, so setting another callback during a download does not
        // redirect its reports.
        final DownLoadCallback callback = downLoadCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, callback);
            }
        }).start();
    }

    private void download(final String url, final DownLoadCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // Any status but 200 ends the download before a file is made, reported as e.g. "HTTP
            // 404".
            if (code != HttpURLConnection.HTTP_OK) {
                postFailure(url, "HTTP " + code, callback);
                return;
            }
            // getContentLength gives -1 when the length is unknown or beyond int range, so
            // onLoading can see a totalSize of -1.
            final int total = connection.getContentLength();
            File dir = ZZApplication.getInstance().getExternalFilesDir("download");
            dir.mkdirs();
            // The file takes the URL's last path segment as its name: ".../files/app.apk" is saved
            // as "app.apk". FileOutputStream overwrites a file of that name.
            final File file = new File(dir, Uri.parse(url).getLastPathSegment());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int written = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    written += count;
                    // A final copy is needed because the posted Runnable can only capture an
                    // effectively final value; each chunk posts one update.
                    final int done = written;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoading(url, done, total);
                        }
                    });
                }
            } finally {
                // Both streams are closed before success is posted, so the file is complete when
                // onSuccess gets its path.
                out.close();
                in.close();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(url, file.getAbsolutePath());
                }
            });
        } catch (Exception e) {
            // Any exception, from network or file, is reported with its toString as the message.
            postFailure(url, e.toString(), callback);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Posted rather than called directly, so onFailure also runs on the UI thread.
     */
    private void postFailure(final String url, final String message, final DownLoadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(url, message);
            }
        });
    }
}
