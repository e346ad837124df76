/*
 * Draws a gray ring, or a ring in the title colour once setTitleColor is called, with the title
 * text centred inside. The arc's sweep is count/maxCount of a full circle. setTitle is the only
 * place those two values change, so every new title both relabels and resizes the ring.
 */
package com.pridevio.worldone.MobileLogin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// The OTP countdown: a ring with the seconds left as its title. The ring shrinks as the title's
// number falls from the largest number it has shown.
public class CircularProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private String title = "";
    private int maxCount = 0;
    private int count = 0;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.GRAY);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTitle(String title) {
        this.title = title;
        try {
            // maxCount only grows, so the first and highest number sets the full circle. For
            // example, titles "30" then "15" give a sweep of 360*15/30 = 180 degrees.
            count = Integer.parseInt(title.trim());
            maxCount = Math.max(maxCount, count);
        } catch (NumberFormatException e) {
            // A title that is not a number keeps the ring full by setting count to the current
            // maximum.
            count = maxCount;
        }
        invalidate();
    }

    public void setTitleColor(int color) {
        titlePaint.setColor(color);
        ringPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        ringPaint.setStrokeWidth(stroke);
        // The square is inset by one stroke width on each side, so the stroke, centred on the
        // path, stays inside the view.
        ringBounds.set((getWidth() - size) / 2f + stroke, (getHeight() - size) / 2f + stroke,
                (getWidth() + size) / 2f - stroke, (getHeight() + size) / 2f - stroke);
        // Before any number arrives maxCount is 0, and the full circle is drawn rather than
        // dividing by zero. Sweeps start at -90, the top of the circle.
        float sweep = maxCount > 0 ? 360f * count / maxCount : 360f;
        canvas.drawArc(ringBounds, -90, sweep, false, ringPaint);
        titlePaint.setTextSize(size / 3f);
        // Shifting the baseline by half of (descent + ascent) centres the text vertically on the
        // ring.
        canvas.drawText(title, getWidth() / 2f, getHeight() / 2f - (titlePaint.descent() + titlePaint.ascent()) / 2, titlePaint);
    }
}
