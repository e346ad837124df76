// Stand-in for Pix's com.fxn.pix.Options (image picker library not served by any registry
// here): the builder calls the app makes. The stand-in picker (Pix) uses the request code and
// the count; there is no camera, so the camera and storage settings are not kept.
package com.fxn.pix;

public class Options {
    int requestCode = 0;
    int count = 1;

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
        return this;
    }

    public Options setExcludeVideos(boolean excludeVideos) {
        return this;
    }

    public Options setVideoDurationLimitinSeconds(int seconds) {
        return this;
    }

    public Options setScreenOrientation(int screenOrientation) {
        return this;
    }

    public Options setPath(String path) {
        return this;
    }
}
