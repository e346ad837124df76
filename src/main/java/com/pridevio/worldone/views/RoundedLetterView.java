/*
 * Draws a filled circle with text centred on it, both sized from the view's current width and
 * height on every draw. setTitleText and setBackgroundColor only store the new value and call
 * invalidate so that onDraw repaints with it.
 */
package com.pridevio.worldone.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// A letter drawn in a filled circle; setBackgroundColor sets the circle's colour.
public class RoundedLetterView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String titleText = "";

    public RoundedLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults until changed: a dark grey circle and white text, the text centred horizontally
        // on the x given to drawText.
        circlePaint.setColor(Color.DKGRAY);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTitleText(String title) {
        titleText = title;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // The override never calls super, so the view's own background drawable stays as it was.
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius is half the shorter side and also becomes the text size: a 120x80 view gives cx
        // 60, cy 40, radius 40 and text size 40.
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        titlePaint.setTextSize(radius);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down to centre the glyphs vertically: with ascent -30 and descent 8, y = 40 -
        // (-22 / 2) = 51.
        canvas.drawText(titleText, cx, cy - (titlePaint.descent() + titlePaint.ascent()) / 2, titlePaint);
    }
}
