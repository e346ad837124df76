// Stand-in for PRDownloader's com.downloader.PRDownloader (library not served by any registry
// here): initialize(...) needs nothing kept (no download database); download(url, dirPath,
// fileName) starts the request chain (DownloadRequestBuilder -> DownloadRequest -> start), which
// fetches the URL with an HTTP GET into dirPath/fileName on a background thread.
package com.downloader;

import android.content.Context;

public final class PRDownloader {
    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
