// Stand-in for PRDownloader's com.downloader.OnStartOrResumeListener (library not served by any registry here).
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
