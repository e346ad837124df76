// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.charts.BarChart (chart library not
// served by any registry here): a plain View that keeps the BarData it is given and draws it as
// grouped bars (one colour per data set, one group per x label), the x labels under the groups, a
// legend of the data sets' labels and the description. animateXY grows the bars from zero.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Draws the chart itself on a plain View: a legend of colour squares above, bars scaled to the
 * largest value (or to 1 when no value is positive), negative values at zero height, entries with
 * a negative x index skipped, x labels below and the description at the bottom right. Unlike
 * MPAndroidChart, it has no y axis labels, grid, touch, zoom or highlighting. Its animateXY runs
 * one animator over the longer of the two durations and grows every bar's height together, rather
 * than animating x and y separately.
 */
public class BarChart extends View {
    private BarData data;
    private String description = "Description";
    private float phase = 1f;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * density);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phase = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = textPaint.getTextSize();
        float left = getPaddingLeft() + textSize;
        float right = getWidth() - getPaddingRight() - textSize;
        float top = getPaddingTop() + textSize * 2.5f;
        float bottom = getHeight() - getPaddingBottom() - textSize * 3f;
        if (data == null || data.getDataSets().isEmpty()) {
            canvas.drawText("No chart data available.", left, getHeight() / 2f, textPaint);
            return;
        }
        List<BarDataSet> sets = data.getDataSets();
        int groups = data.getXVals().size();
        float max = 0f;
        for (BarDataSet set : sets) {
            for (BarEntry e : set.getYVals()) {
                groups = Math.max(groups, e.getXIndex() + 1);
                max = Math.max(max, e.getVal());
            }
        }
        if (max <= 0f) {
            max = 1f;
        }
        // legend: a colour square and the label of each data set
        float x = left;
        for (BarDataSet set : sets) {
            barPaint.setColor(set.getColor());
            canvas.drawRect(x, top - textSize * 2f, x + textSize, top - textSize, barPaint);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x + textSize * 1.4f, top - textSize, textPaint);
            x += textSize * 2.4f + textPaint.measureText(label);
        }
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        if (groups > 0 && right > left && bottom > top) {
            float groupWidth = (right - left) / groups;
            float barWidth = groupWidth * 0.8f / sets.size();
            for (int s = 0; s < sets.size(); s++) {
                barPaint.setColor(sets.get(s).getColor());
                for (BarEntry e : sets.get(s).getYVals()) {
                    if (e.getXIndex() < 0) {
                        continue;
                    }
                    float barLeft = left + e.getXIndex() * groupWidth + groupWidth * 0.1f + s * barWidth;
                    float height = (bottom - top) * Math.max(0f, e.getVal()) / max * phase;
                    canvas.drawRect(barLeft, bottom - height, barLeft + barWidth, bottom, barPaint);
                }
            }
            List<String> xVals = data.getXVals();
            for (int i = 0; i < xVals.size(); i++) {
                String label = xVals.get(i) == null ? "" : xVals.get(i);
                float w = textPaint.measureText(label);
                canvas.drawText(label, left + i * groupWidth + (groupWidth - w) / 2f, bottom + textSize * 1.3f, textPaint);
            }
        }
        if (description != null && !description.isEmpty()) {
            float w = textPaint.measureText(description);
            canvas.drawText(description, right - w, getHeight() - getPaddingBottom() - textSize * 0.5f, textPaint);
        }
    }
}
