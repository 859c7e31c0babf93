/*
 * Shows a progress dialog that cannot be cancelled while a request runs. It opens in onStart and
 * closes in onFinish, which the library calls after either success or failure.
 */
package com.android.tlkj.gaotang.async;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求期间显示进度框
 */
public abstract class ProgressResponseHandler extends HandyResponseHandler {
    private final ProgressDialog mDialog;

    public ProgressResponseHandler(Context context) {
        this(context, "正在加载...");
    }

    public ProgressResponseHandler(Context context, String message) {
        // The dialog is built at construction but shown only when the request starts.
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        mDialog.setCancelable(false);
    }

    @Override
    public void onStart() {
        mDialog.show();
    }

    @Override
    public void onFinish() {
        // Dismisses only a visible dialog.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
