/*
 * Fragment whose whole view is a WebView built in code; getWebView returns it for loading and
 * setup, or null before onCreateView.
 */
package com.android.tlkj.gaotang.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 网页 Fragment，返回键先在网页内后退
 */
public class GDMapWebViewFragment extends BaseFragment {
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        return mWebView;
    }

    public WebView getWebView() {
        return mWebView;
    }
}
