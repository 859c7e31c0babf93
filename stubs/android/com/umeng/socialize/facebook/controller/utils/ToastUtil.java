/*
 * Stand-in for the social-share SDK's toast helper (the SDK can't be had here; see README): shows a Toast.
 */
package com.umeng.socialize.facebook.controller.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
