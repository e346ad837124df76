// Stand-in for PRDownloader's com.downloader.Error (library not served by any registry here):
// why a download failed, either the server's answer (an HTTP status other than 2xx) or a
// connection / file error; the app reads it through toString().
package com.downloader;

public class Error {
    private final boolean serverError;
    private final int responseCode;
    private final String message;

    Error(boolean serverError, int responseCode, String message) {
        this.serverError = serverError;
        this.responseCode = responseCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{" + (serverError ? "server error " + responseCode : "connection error") + ": " + message + "}";
    }
}
