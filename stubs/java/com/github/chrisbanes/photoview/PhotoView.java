// Stand-in for PhotoView's com.github.chrisbanes.photoview.PhotoView (zoomable ImageView library
// not served by any registry here). The app's callers use it as an ImageView inflated from
// layouts; the pan and pinch-zoom come from the project's own TouchImageView, which it extends.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import com.pridevio.worldone.TouchImageView;

public class PhotoView extends TouchImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
