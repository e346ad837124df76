// Stand-in for Pix's com.fxn.pix.Options (image picker library not served by any registry
// here): the builder calls the app makes. The stand-in picker (Pix) uses the request code and
// the count; the camera settings are kept but there is no camera.
package com.fxn.pix;

public class Options {
    int requestCode = 0;
    int count = 1;
    boolean frontfacing;
    boolean excludeVideos;
    int videoDurationLimitInSeconds;
    int screenOrientation;
    String path = "";

    private Options() {
    }

    public static Options init() {
        return new Options();
    }

    public Options setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Options setCount(int count) {
        this.count = count;
        return this;
    }

    public Options setFrontfacing(boolean frontfacing) {
        this.frontfacing = frontfacing;
        return this;
    }

    public Options setExcludeVideos(boolean excludeVideos) {
        this.excludeVideos = excludeVideos;
        return this;
    }

    public Options setVideoDurationLimitinSeconds(int seconds) {
        this.videoDurationLimitInSeconds = seconds;
        return this;
    }

    public Options setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        return this;
    }

    public Options setPath(String path) {
        this.path = path;
        return this;
    }
}
