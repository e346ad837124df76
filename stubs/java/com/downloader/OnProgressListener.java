// Stand-in for PRDownloader's com.downloader.OnProgressListener (library not served by any registry here).
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
