// Stand-in for PRDownloader's com.downloader.OnPauseListener (library not served by any registry here).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
