/*
 * Bottom bar of five tabs. After inflation, each tab gets this view as its click listener and the
 * first tab is selected. A click selects only the clicked tab and passes its view id to the
 * listener. setActiveBar moves the selection by position without notifying anyone.
 */
package com.android.tlkj.gaotang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.tlkj.gaotang.R;

/**
 * 首页底部五个标签
 */
public class HomeBarView extends LinearLayout implements View.OnClickListener {
    /**
     * The index given to setActiveBar is a position in this array, so index 0 means home_tab0.
     */
    private static final int[] TAB_IDS = {R.id.home_tab0, R.id.home_tab1, R.id.home_tab2, R.id.home_tab3, R.id.home_tab4};
    private OnTabSelectedListener mListener;

    public interface OnTabSelectedListener {
        void onTabSelected(int viewId);
    }

    public HomeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int id : TAB_IDS) {
            // Each of the five ids must exist among the inflated children, or findViewById returns
            // null and this call throws.
            findViewById(id).setOnClickListener(this);
        }
        setActiveBar(0);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public void setActiveBar(int index) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        for (int id : TAB_IDS) {
            // Ids are compared, so exactly one tab ends up selected and the other four are
            // cleared.
            findViewById(id).setSelected(id == v.getId());
        }
        if (mListener != null) {
            mListener.onTabSelected(v.getId());
        }
    }
}
