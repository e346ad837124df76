// Stand-in for PRDownloader's com.downloader.Error (library not served by any registry here):
// why a download failed, either the server's answer (an HTTP status other than 2xx) or a
// connection / file error.
package com.downloader;

public class Error {
    private final boolean serverError;
    private final int responseCode;
    private final String message;
    private final Throwable cause;

    Error(boolean serverError, int responseCode, String message, Throwable cause) {
        this.serverError = serverError;
        this.responseCode = responseCode;
        this.message = message;
        this.cause = cause;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return !serverError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "Error{" + (serverError ? "server error " + responseCode : "connection error") + ": " + message + "}";
    }
}
