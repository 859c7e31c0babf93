/*
 * Web page screen that takes all its behavior unchanged from DefaultWebViewActivity.
 */
package com.android.tlkj.gaotang.ui.activity;

public class RoomWebActivity extends DefaultWebViewActivity {
}
