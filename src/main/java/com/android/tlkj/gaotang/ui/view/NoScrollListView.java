/*
 * List that measures to its full content height, so an enclosing scroll container does the
 * scrolling.
 */
package com.android.tlkj.gaotang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在 ScrollView 中、展开全部条目的 ListView
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the size within the 30 bits a MeasureSpec leaves after its two
        // mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
