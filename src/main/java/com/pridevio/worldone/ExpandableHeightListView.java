package com.pridevio.worldone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// A ListView that, when expanded, is as tall as all its rows, for use inside another scrolling list.
// Its one user (HomeworkExpandableAdapter) nests it in a list row without calling setExpanded, so it
// starts expanded.
public class ExpandableHeightListView extends ListView {
    boolean expanded = true;

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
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
