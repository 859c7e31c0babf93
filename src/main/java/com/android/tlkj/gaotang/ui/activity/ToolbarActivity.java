/*
 * Base activity that sets up the toolbar every time a layout is set. The title text comes from the
 * "title" extra, the back view finishes the screen, and the action bar's own title is cleared. It
 * also keeps mContext for subclasses and starts activities with Bundle extras.
 */
package com.android.tlkj.gaotang.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.gaotang.R;

/**
 * 所有页面的基类：设置内容时配置标题栏（标题取 title 参数，返回键关闭页面）
 */
public class ToolbarActivity extends AppCompatActivity {
    protected Context mContext;
    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before subclasses call setContentView, so handlers created there can use mContext.
        mContext = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout passed here must contain R.id.toolbar with titleText and backkk inside it,
        // because setupToolbar looks them up right after inflation.
        super.setContentView(layoutResID);
        setupToolbar();
    }

    public void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) mToolbar.findViewById(R.id.titleText)).setText(getIntent().getStringExtra("title"));
        mToolbar.findViewById(R.id.backkk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(mToolbar);
        // Clearing the action bar title keeps it from drawing a label beside titleText.
        getSupportActionBar().setTitle("");
    }

    public void goToWithData(Class<?> clz, Bundle bundle) {
        // Copies every entry of bundle into the Intent extras.
        startActivity(new Intent(this, clz).putExtras(bundle));
    }

    public void goToWithDataForResult(Class<?> clz, Bundle bundle, int requestCode) {
        startActivityForResult(new Intent(this, clz).putExtras(bundle), requestCode);
    }
}
