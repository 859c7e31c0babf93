/*
 * Reads the current project id, which login writes to the "xmid" preference file; before any login
 * it returns an empty string.
 */
package com.android.tlkj.gaotang.data;

import android.content.Context;

public class PreferenceManager {

    /**
     * 当前项目 id（登录时写入 xmid/xmid）
     */
    public static String getXMID(Context context) {
        return context.getSharedPreferences("xmid", Context.MODE_PRIVATE).getString("xmid", "");
    }
}
