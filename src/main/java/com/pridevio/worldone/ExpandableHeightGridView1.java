package com.pridevio.worldone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// A GridView that, when expanded, is as tall as all its rows, for use inside a scrolling layout.
public class ExpandableHeightGridView1 extends GridView {
    boolean expanded = false;

    public ExpandableHeightGridView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
