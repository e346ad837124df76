// Stand-in for PRDownloader's com.downloader.PRDownloaderConfig and its Builder (library not
// served by any registry here). The stand-in keeps no download database, so the flag is not kept.
package com.downloader;

public class PRDownloaderConfig {
    private PRDownloaderConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig();
        }
    }
}
