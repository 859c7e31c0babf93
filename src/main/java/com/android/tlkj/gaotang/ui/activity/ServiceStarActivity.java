/*
 * Two-tab screen that shows a StarListFragment with status 0 or 1 in R.id.container. It replaces
 * the fragment on every tab tap and marks the chosen tab selected.
 */
package com.android.tlkj.gaotang.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.ui.fragment.StarListFragment;

/**
 * 服务明星：评选中（status 0）与已结束（status 1）两个列表
 */
public class ServiceStarActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_star);
        findViewById(R.id.star_tab_open).setOnClickListener(this);
        findViewById(R.id.star_tab_ended).setOnClickListener(this);
        // Runs only on first creation; after recreation the restored fragment would otherwise be
        // replaced by a fresh status 0 list.
        if (savedInstanceState == null) {
            showStatus(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click other than the ended tab, including the open tab, selects status 0.
        showStatus(v.getId() == R.id.star_tab_ended ? 1 : 0);
    }

    /**
     * Builds a new fragment on every call, even for the tab already shown, so it starts fresh each
     * time.
     */
    private void showStatus(int status) {
        Bundle args = new Bundle();
        args.putInt("status", status);
        StarListFragment fragment = new StarListFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        findViewById(R.id.star_tab_open).setSelected(status == 0);
        findViewById(R.id.star_tab_ended).setSelected(status == 1);
    }
}
