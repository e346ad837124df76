/*
 * Stand-in for androidx.exifinterface (only on Google's Maven, so its AAR could not be had).
 * Glide's ExifInterfaceImageHeaderParser reads a photo's orientation through it; this one
 * hands the call to the framework's android.media.ExifInterface (API 24+; Glide uses the
 * parser on API 27+ only).
 */
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {
    public static final String TAG_ORIENTATION = "Orientation";
    public static final int ORIENTATION_UNDEFINED = 0;
    public static final int ORIENTATION_NORMAL = 1;

    private final android.media.ExifInterface exif;

    public ExifInterface(InputStream in) throws IOException {
        exif = new android.media.ExifInterface(in);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
