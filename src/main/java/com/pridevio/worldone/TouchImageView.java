/*
 * An ImageView that pans and pinch-zooms its drawable through an image matrix. onMeasure fits the
 * drawable, centred, into the view at zoom 1 and records that fitted size as contentWidth and
 * contentHeight. The touch listener passes every event to the ScaleGestureDetector, pans in DRAG
 * mode and reports short taps as clicks. ScaleListener scales the matrix within minZoom and
 * maxZoom. Every pan and zoom ends with fixTranslation, which clamps the translation so the scaled
 * content cannot leave the view, and the mode field keeps pans and pinches apart.
 */
package com.pridevio.worldone;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    Context context;

    Matrix matrix;

    /**
     * NONE, DRAG or ZOOM. Only DRAG lets ACTION_MOVE translate the image; a pinch sets ZOOM so
     * finger motion during scaling does not also pan.
     */
    int mode = 0;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;


    int prevViewWidth, prevViewHeight;

    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();

    ScaleGestureDetector scaleDetector;
    /**
     * A reusable buffer for Matrix.getValues, so fixTranslation does not allocate on every move.
     */
    float[] matrixValues;

    int viewWidth, viewHeight;
    float minZoom = 1f;
    float maxZoom = 3f;
    /**
     * The total zoom relative to the fitted size, always kept within minZoom and maxZoom.
     * contentWidth * currentZoom gives the on-screen content width.
     */
    float currentZoom = 1f;

    /**
     * The drawable's size after the fit in onMeasure, at zoom 1. It stays 0 until a drawable with
     * a non-zero size has been measured.
     */
    protected float contentWidth;
    protected float contentHeight;
    public TouchImageView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    private void init(Context context) {
        // The view must be clickable so that the performClick call on a short tap has an effect.
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // MATRIX scale type makes the view draw through the matrix set here, not through its own
        // fitting.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The detector sees every event first, so onScaleBegin can switch mode to ZOOM
                // before the MOVE handling below checks it.
                scaleDetector.onTouchEvent(event);

                PointF curr = new PointF(event.getX(), event.getY());

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        lastTouch.set(curr);
                        startTouch.set(lastTouch);
                        mode = DRAG;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                    {
                        if (mode == DRAG)
                        {
                            // The delta is measured from the previous event, not from the first
                            // touch, so each move applies only the new motion.
                            float deltaX = curr.x - lastTouch.x;
                            float deltaY = curr.y - lastTouch.y;
                            float fixTransX = getDragDelta(deltaX, viewWidth, contentWidth * currentZoom);
                            float fixTransY = getDragDelta(deltaY, viewHeight, contentHeight * currentZoom);
                            matrix.postTranslate(fixTransX, fixTransY);
                            fixTranslation();
                            lastTouch.set(curr.x, curr.y);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        mode = NONE;
                        // A release within 3 pixels of the first touch on both axes counts as a
                        // tap; 2 pixels is a click, 3 is not.
                        int xDiff = (int) Math.abs(curr.x - startTouch.x);
                        int yDiff = (int) Math.abs(curr.y - startTouch.y);
                        if (xDiff < 3 && yDiff < 3)
                            performClick();
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP:
                    {
                        mode = NONE;
                        break;
                    }
                }

                // Reapplying the matrix after every event makes the drag translation visible.
                // Returning true consumes ACTION_DOWN, which keeps the later MOVE and UP events
                // coming to this listener.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });

    }

    /**
     * Performs boundary checking and fixes the image matrix if it
     * is out of bounds.
     */
    void fixTranslation() {
        // Reads the current translation from the matrix, then shifts it back into the allowed
        // range on each axis.
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, viewWidth, contentWidth * currentZoom);
        float fixTransY = getFixTrans(transY, viewHeight, contentHeight * currentZoom);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Blocks panning on an axis where the scaled content fits inside the view, for example 800 px
     * of content in a 1000 px view, while passing the delta unchanged once the content is larger.
     */
    float getDragDelta(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    /**
     * Returns the correction needed to bring trans into range, and 0 if it is already there. With
     * view 1000 and content 1500, the range is [-500, 0], so trans -600 returns 100 and trans 20
     * returns -20. With content 800, the range is [0, 200], so trans 250 returns -50.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;

        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    /**
     * Records the measured view size and, when it changes, fits the
     * drawable centered into the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // The sizes come from the measure specs, which are the space offered by the parent.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);


        // Fit content to view-layout when view dimensions change.
        if (prevViewWidth != viewWidth || prevViewHeight != viewHeight) {
            if (viewWidth != 0 && viewHeight != 0) {
                // The fit runs only at zoom 1, so a zoomed image keeps its scale. fixTranslation
                // still runs to clamp it to the new size.
                if (currentZoom == 1) {
                    Drawable drawable = getDrawable();
                    // Without a drawable of known size there is nothing to fit; the content sizes
                    // keep their previous values.
                    if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                        return;
                    }

                    int drawableWidth = drawable.getIntrinsicWidth();
                    int drawableHeight = drawable.getIntrinsicHeight();
                    float w = viewWidth / (float) drawableWidth;
                    float h = viewHeight / (float) drawableHeight;
                    // The smaller ratio makes the whole image fit. For a 1080x1920 view and a
                    // 540x540 drawable, the ratios are 2 and about 3.56, so the scale is 2 and the
                    // image becomes 1080x1080.
                    float minScale = Math.min(w, h);

                    matrix.setScale(minScale, minScale);
                    float redundantYSpace = (float) viewHeight - (minScale * (float) drawableHeight);
                    float redundantXSpace = (float) viewWidth - (minScale * (float) drawableWidth);
                    // Half the leftover space goes on each side to centre the image. In that
                    // example, the Y offset is (1920 - 1080) / 2 = 420, the X offset is 0, and the
                    // content size becomes 1080x1080.
                    redundantYSpace /= (float) 2;
                    redundantXSpace /= (float) 2;
                    matrix.postTranslate(redundantXSpace, redundantYSpace);

                    contentWidth = viewWidth - (2 * redundantXSpace);
                    contentHeight = viewHeight - (2 * redundantYSpace);

                    setImageMatrix(matrix);
                }
                prevViewHeight = viewHeight;
                prevViewWidth = viewWidth;
                fixTranslation();
            }
        }

    }

    /**
     * Scale listener to implement pinch to zoom scaling for the image matrix
     * <p>
     * 1.) Check the maximum zoom threshold. <br>
     * 2.) Determine pivot points for centering the scaled image. <br>
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Switching to ZOOM stops the touch listener from panning until the next ACTION_DOWN.
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector reports the change since the last event, so currentZoom accumulates it
            // by multiplication.
            float mScaleFactor = detector.getScaleFactor();
            float origScale = currentZoom;
            currentZoom *= mScaleFactor;
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                // When clamped, the factor is recomputed so the matrix lands exactly on the limit.
                // With currentZoom 2.5 and a factor of 1.4, the raw value 3.5 becomes 3, and the
                // applied factor becomes 3 / 2.5 = 1.2.
                mScaleFactor = maxZoom / origScale;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                mScaleFactor = minZoom / origScale;
            }

            // While the content fits the view on either axis, scaling pivots on the view centre so
            // the image stays centred. Once it overflows on both axes, scaling pivots on the
            // fingers' focus point.
            if (contentWidth * currentZoom <= viewWidth || contentHeight * currentZoom <= viewHeight)
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
            else
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());

            // Clamping after every scale step keeps the edges inside the view when zooming out
            // moves them inward.
            fixTranslation();
            return true;

        }
    }

    /**
     * Affects only later scale events; a currentZoom already above the new value is not reduced
     * here.
     */
    public void setMaxZoom(float x) {
        maxZoom = x;
    }
}
