/*
 * Shows the shared titled layout; ToolbarActivity sets the title from the "title" extra and makes
 * back close the screen.
 */
package com.android.tlkj.gaotang.ui.activity;

import android.os.Bundle;

import com.android.tlkj.gaotang.R;

/**
 * 只显示传入标题的页面
 */
public class InviteFamilyActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled);
    }
}
