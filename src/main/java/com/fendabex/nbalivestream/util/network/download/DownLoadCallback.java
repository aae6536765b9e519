package com.fendabex.nbalivestream.util.network.download;

/**
 * What DownloadManager reports, on the UI thread. Override the calls you need.
 */
public class DownLoadCallback {

    public void onSuccess(String url, String path) {
    }

    public void onFailure(String url, String message) {
    }

    public void onLoading(String url, int written, int totalSize) {
    }
}
