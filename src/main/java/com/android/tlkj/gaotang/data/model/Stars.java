/*
 * Parses a service star reply into an ArrayList and turns every failure case into null.
 */
package com.android.tlkj.gaotang.data.model;

import com.android.tlkj.gaotang.util.GsonUtils;

import java.util.ArrayList;

public class Stars {

    /**
     * 服务明星列表应答的 result，无效应答返回 null
     */
    public static ArrayList<Star> fromJson(String json) {
        StarResult result = GsonUtils.fromJson(json, StarResult.class);
        // Null results when parsing yields null, when code is not 1 or when the result array is
        // absent; an empty array gives an empty list.
        if (result == null || !result.isValid() || result.list == null) {
            return null;
        }
        // Copies the parsed List into an ArrayList to match the return type.
        return new ArrayList<>(result.list);
    }

    private static class StarResult extends BaseResult<Star> {
    }
}
