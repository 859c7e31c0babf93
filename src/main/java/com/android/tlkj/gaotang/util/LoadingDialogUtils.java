/*
 * Shows a progress dialog that cannot be cancelled and closes it later. closeDialog accepts null
 * or already dismissed dialogs.
 */
package com.android.tlkj.gaotang.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialogUtils {

    /**
     * 显示一个不可取消的加载框
     */
    public static Dialog createLoadingDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back presses cannot dismiss it, so the caller must call closeDialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
