/*
 * Shows the shared titled layout, titled from the "title" extra; back closes the screen through
 * ToolbarActivity.
 */
package com.android.tlkj.gaotang.ui.isnew;

import android.os.Bundle;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.ui.activity.ToolbarActivity;

/**
 * 只显示传入标题的页面
 */
public class Social2Activity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled);
    }
}
