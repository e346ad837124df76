// Stand-in for PRDownloader's download request (library not served by any registry here):
// takes its listeners, then start(listener) fetches the URL with an HTTP GET on a background
// thread into dirPath/fileName (written to a ".temp" file first, renamed when complete).
// Every listener is called on the main thread; a failure reaches onError with an Error saying
// whether the server refused (HTTP status) or the connection / file write failed.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadRequest {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(DownloadRequestBuilder builder) {
        this.url = builder.url;
        this.dirPath = builder.dirPath;
        this.fileName = builder.fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    /** The stand-in's downloads are neither paused nor cancelled: the listener is never called. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /**
     * The cancel listener is dropped here, unlike PRDownloader, which keeps it and calls it when
     * the request is cancelled.
     */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /** Starts the download on a background thread. */
    public void start(OnDownloadListener listener) {
        // Returns nothing in this stub, unlike PRDownloader, whose start gives back an int
        // download id for pausing, resuming or cancelling.
        this.onDownloadListener = listener;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "PRDownloader");
        worker.setDaemon(true);
        worker.start();
    }

    private void download() {
        if (onStartOrResumeListener != null) {
            final OnStartOrResumeListener l = onStartOrResumeListener;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onStartOrResume();
                }
            });
        }
        File target = new File(dirPath, fileName);
        File temp = new File(dirPath, fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            // Each run sends a plain GET from byte zero and overwrites any earlier .temp file,
            // unlike PRDownloader, which can resume a partial download.
            URLConnection opened = new URL(url).openConnection();
            if (!(opened instanceof HttpURLConnection)) {
                throw new IOException("not an HTTP URL: " + url);
            }
            connection = (HttpURLConnection) opened;
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                fail(new Error(true, code, "HTTP " + code + " " + connection.getResponseMessage() + " for " + url));
                return;
            }
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create directory " + dir);
            }
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= 100) {
                        lastReport = now;
                        reportProgress();
                    }
                }
            }
            reportProgress();
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot move " + temp + " to " + target);
            }
            if (onDownloadListener != null) {
                final OnDownloadListener l = onDownloadListener;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onDownloadComplete();
                    }
                });
            }
        } catch (Exception e) {
            temp.delete();
            fail(new Error(false, 0, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress() {
        if (onProgressListener == null) {
            return;
        }
        final OnProgressListener l = onProgressListener;
        // The Progress posted here carries no byte counts, unlike PRDownloader, whose Progress
        // holds currentBytes and totalBytes.
        final Progress progress = new Progress();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onProgress(progress);
            }
        });
    }

    private void fail(final Error error) {
        if (onDownloadListener == null) {
            return;
        }
        final OnDownloadListener l = onDownloadListener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onError(error);
            }
        });
    }
}
