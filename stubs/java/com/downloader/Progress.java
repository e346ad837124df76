// Stand-in for PRDownloader's com.downloader.Progress (library not served by any registry here):
// handed to OnProgressListener while a download runs; the app reads nothing from it.
package com.downloader;

public class Progress {
    Progress() {
    }
}
