/*
 * Base for screens that switch among fragments in R.id.container. Each index maps to one fragment,
 * which the subclass creates on first use. The fragment manager keeps it, and later switches show
 * or hide it instead of rebuilding it.
 */
package com.android.tlkj.gaotang.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.tlkj.gaotang.R;

/**
 * 以标签 "Fragment_" + index 切换显示的 Fragment
 */
public abstract class CommonFragmentActivity extends ToolbarActivity {
    /**
     * Fragment last made visible by addFragment; null before the first call.
     */
    protected Fragment mCurrentFragment;

    public abstract Fragment createFragment(int index);

    /**
     * Example: addFragment(2) looks up tag "Fragment_2". If it is absent, createFragment(2) builds
     * it and it is added; otherwise the existing one is shown. The previous current fragment is
     * then hidden.
     */
    public void addFragment(int index) {
        FragmentManager manager = getSupportFragmentManager();
        String tag = "Fragment_" + index;
        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment == null) {
            fragment = createFragment(index);
            transaction.add(R.id.container, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // Skips hiding when the same index is chosen again, so the shown fragment stays visible.
        if (mCurrentFragment != null && mCurrentFragment != fragment) {
            transaction.hide(mCurrentFragment);
        }
        // commit schedules the transaction to run later on the main thread rather than at once.
        transaction.commit();
        mCurrentFragment = fragment;
    }

    /**
     * 关闭页面，animated 为 true 时带过渡动画
     */
    public void finish(boolean animated) {
        finish();
        // overridePendingTransition must come right after finish to apply to this exit.
        if (animated) {
            overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
        }
    }
}
