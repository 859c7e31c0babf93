/*
 * Base fragment that keeps the attached Context, starts activities with Bundle extras and runs GET
 * requests through Ion behind a loading dialog. The dialog is kept in loadingDialog so the
 * callback can close it.
 */
package com.android.tlkj.gaotang.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.gaotang.util.LoadingDialogUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Map;

public class BaseFragment extends Fragment {
    protected Context mContext;
    /** startRequestTask 显示的加载框，由回调关闭 */
    public Dialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The helpers below use this Context, so call them only while the fragment is attached.
        mContext = context;
    }

    public void goToWithData(Class<?> clz, Bundle bundle) {
        startActivity(new Intent(getActivity(), clz).putExtras(bundle));
    }

    public void goToWithDataForResult(Class<?> clz, Bundle bundle, int requestCode) {
        startActivityForResult(new Intent(getActivity(), clz).putExtras(bundle), requestCode);
    }

    /**
     * 以 params 为查询参数请求 url，请求期间显示加载框
     */
    public void startRequestTask(String url, Map<String, String> params, FutureCallback<String> callback) {
        // Replaced on every call, so with overlapping requests only the latest dialog is reachable
        // here.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(mContext, "加载中...");
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        // The reply body reaches callback as a String, and callback is expected to dismiss
        // loadingDialog.
        Ion.with(this).load(builder.build().toString()).asString().setCallback(callback);
    }
}
