/*
 * Complaint screen that only sets its layout; ToolbarActivity fills the title from the "title"
 * extra.
 */
package com.android.tlkj.gaotang.ui.activity;

import android.os.Bundle;

import com.android.tlkj.gaotang.R;

/**
 * 投诉建议（列表见 ComplainListFragment）
 */
public class ComplainActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
    }
}
